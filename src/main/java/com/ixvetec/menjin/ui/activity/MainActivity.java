/*
 * Shows the home screen, reads the optional LoginData extra and requests the banner list with
 * three stored session values through GetNet. A successful parse stores BannerData and posts
 * nextBanner, which loads one image with Glide and reposts itself every BANNER_INTERVAL ms until
 * it finds the list empty or the activity is destroyed. The two call buttons do nothing until that
 * data has arrived, then open their screen with both the login and the banner data.
 */
package com.ixvetec.menjin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.ixvetec.menjin.R;
import com.ixvetec.menjin.bean.BannerData;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.util.BaseActivity;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.util.HttpConstantApi;
import com.ixvetec.menjin.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页: 公屏循环广告, 两种呼叫入口
 */
public class MainActivity extends BaseActivity {

    private static final int BANNER_INTERVAL = 5000;

    @BindView(R.id.banner)
    ImageView banner;
    private LoginData loginData;
    private BannerData bannerData;
    /**
     * Grows on every show and is wrapped by the list size: with three images it shows 0, 1, 2, 0,
     * 1 and so on.
     */
    private int bannerIndex;
    /**
     * Created on the main thread with the other field initializers, so a post from a network
     * callback still runs nextBanner on the main thread.
     */
    private final Handler handler = new Handler();

    private final Runnable nextBanner = new Runnable() {
        @Override
        public void run() {
            List<String> images = bannerData.getApptest().getBanner();
            if (images == null || images.isEmpty()) {
                // Returning without reposting stops the rotation for good.
                return;
            }
            Glide.with(MainActivity.this).load(images.get(bannerIndex++ % images.size()))
                    .apply(new RequestOptions().placeholder(R.drawable.kaydoo001).error(R.drawable.kaydoo001))
                    .into(banner);
            handler.postDelayed(this, BANNER_INTERVAL);
        }
    };

    public static void startActivity(Context context) {
        // Starts without login data, so the call screens later receive a null data extra.
        startActivity(context, null);
    }

    public static void startActivity(Context context, LoginData data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        loginData = (LoginData) getIntent().getSerializableExtra("data");
        getBanner();
    }

    private void getBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("wuyeid", HCFPreference.getInstance().getWuyeid(getApplicationContext()));
        map.put("dltoke", HCFPreference.getInstance().getToken(getApplicationContext()));
        map.put("u_id", HCFPreference.getInstance().getUid(getApplicationContext()));
        GetNet getNet = new GetNet(this);
        getNet.setRequestListener(new GetNet.RequestListener() {
            @Override
            public void startLoading() {
                Logger.e("开始请求");
            }

            @Override
            public void parseData(String data) {
                BannerData result = new Gson().fromJson(data, BannerData.class);
                // A body Gson maps to null, or one without apptest, is ignored and leaves the call
                // buttons inert.
                if (result == null || result.getApptest() == null) {
                    return;
                }
                bannerData = result;
                handler.post(nextBanner);
            }

            @Override
            public void parseErrorData(String errorData) {
                // bannerData stays null on failure, so the call buttons stay inert.
                ToastUtils.showToast(MainActivity.this, getString(R.string.net_error));
            }

            @Override
            public void parseCacheData(String cacheData) {
            }
        });
        getNet.getRequestJsonData(HttpConstantApi.GET_BANNNER_URL, map);
    }

    /**
     * 两个呼叫页面都要用广告数据, 广告到达后才打开
     */
    @OnClick({R.id.tv_call_dialog, R.id.tv_call_keypad})
    public void onViewClicked(View view) {
        if (bannerData == null) {
            return;
        }
        // tv_call_dialog opens CallTypeActivity2; the other button opens CallTypeActivity.
        Intent intent = new Intent(this, view.getId() == R.id.tv_call_dialog ? CallTypeActivity2.class : CallTypeActivity.class);
        intent.putExtra("data", loginData);
        intent.putExtra("bannerData", bannerData);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Removed before super, so no pending run reposts itself or loads an image into a
        // destroyed activity.
        handler.removeCallbacks(nextBanner);
        super.onDestroy();
    }
}
