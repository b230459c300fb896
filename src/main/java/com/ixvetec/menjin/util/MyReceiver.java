/*
 * Launches the login screen shortly after the device finishes booting, and logs presses of the
 * home key. On the boot-completed broadcast, onReceive stores the context and starts a two-second
 * CountDownTimer. The timer logs each tick as mm:ss through formatTime, then opens LoginActivity
 * in a new task. The timer reads the stored context, so onReceive must run before it finishes. The
 * dialog helper checks the typed credentials against HCFPreference and, when both match, clears
 * the login flags and finishes every activity.
 */
package com.ixvetec.menjin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import com.orhanobut.logger.Logger;
import com.ixvetec.menjin.dialog.AppBackDialog;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.ui.ActivityStackManager;
import com.ixvetec.menjin.ui.activity.LoginActivity;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Context from the most recent onReceive call. The timer's onFinish uses it to start
     * LoginActivity, so it must be set before timer.start().
     */
    Context mContext;
    /**
     * Name of the extra read from close-system-dialogs broadcasts.
     */
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_HOME_KEY_LONG = "recentapps";
    AppBackDialog myDialog;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.mContext = context;
        String action = intent.getAction().toString();
        // The two checks are separate ifs, not else-if, so each broadcast is tested against both
        // actions.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) { // 开机自启动广播
            Logger.e("开机");
            timer.start();
        }
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { // 点击HOME键之后
            Logger.e("按了home键");
            String reason = intent.getStringExtra(SYSTEM_REASON);
        }
    }

    /**
     * The timer runs for 2000 ms and ticks every 1000 ms. For example, 1999 ms remaining is logged
     * as 00:01, and onFinish runs after about two seconds.
     */
    private CountDownTimer timer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("开机自启动倒计时", formatTime(millisUntilFinished));
        }
        @Override
        public void onFinish() {
            Log.e("开机自启动倒计时", "结束");
            Intent intent = new Intent(mContext, LoginActivity.class);
            // Starting an activity from a receiver's context rather than from an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            timerCancel();
        }
    };

    /**
     * Integer division drops milliseconds, and minutes are not wrapped into hours. For example,
     * 125000 ms gives 125 s, which is minute 2 and second 5, so "02:05". 3600000 ms gives "60:00".
     */
    public String formatTime(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;

        int minute = (int) (seconds / 60);
        seconds = seconds % 60;

        String times = "";
        // Each part is zero-padded on its own only when it is below 10, so the four branches cover
        // every mix of one-digit and two-digit parts.
        if (minute < 10) {
            if (seconds < 10) {
                times = "0" + minute + ":0" + seconds;
            } else {
                times = "0" + minute + ":" + seconds;
            }
        } else {
            if (seconds < 10) {
                times = minute + ":0" + seconds;
            } else {
                times = minute + ":" + seconds;
            }
        }

        return times;
    }

    public void timerCancel() {
        // The null check lets this be called without failing even if the timer field is not set.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * On "sure", the dialog is dismissed first. The user name is checked before the password, so
     * the first mismatch shows its own toast and returns early.
     */
    private void showDialog() {
        myDialog.createDialog(new AppBackDialog.ISure() {
            @Override
            public void clickSure(String userName, String password, AppCompatEditText edit1, AppCompatEditText edit2) {
                edit1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edit2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The credential check runs only while the dialog is showing. Otherwise the click
                // does nothing.
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();

                    if (!HCFPreference.getInstance().getUserName(mContext).equals(userName)) {
                        ToastUtils.showToast(mContext, "账号错误，请重试!");
                        return;
                    }
                    if (!HCFPreference.getInstance().getPassword(mContext).equals(password)) {
                        ToastUtils.showToast(mContext, "密码错误，请重试!");
                        return;
                    }

                    // On a full match, the login flag is set to false in HCFPreference and also in
                    // SPUtil under ConstantApi.IS_LOGIN, and then the whole activity stack is
                    // closed.
                    if (HCFPreference.getInstance().getUserName(mContext).equals(userName) &&
                            HCFPreference.getInstance().getPassword(mContext).equals(password)) {
                        HCFPreference.getInstance().setIsLogin(mContext, false);
                        SPUtil.put(mContext, ConstantApi.IS_LOGIN, false);
                        ActivityStackManager.getInstance().finishAllActivities();
                    }
                }
            }

            @Override
            public void clickPositive() {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
        // Stops taps outside the dialog from dismissing it, so the user must pick a button.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }

}
