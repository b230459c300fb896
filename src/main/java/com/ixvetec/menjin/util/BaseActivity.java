/*
 * Registers each subclass instance with ActivityStackManager when created and unregisters it when
 * destroyed, so finishAllActivities reaches the live ones; subclasses must call super in both.
 */
package com.ixvetec.menjin.util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvetec.menjin.ui.ActivityStackManager;

/**
 * 页面基类: 创建时入栈, 销毁时出栈
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
