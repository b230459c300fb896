/*
 * Shows the visitor registration as a VisitDialog over a banner image: the dialog's confirm
 * callback passes the typed name and phone to postRequest, which reports them with stored login
 * values and, on status "1", opens CallsActivity. The dialog's other two callbacks either finish
 * this screen or go back to CallTypeActivity2 with the login and banner data. The target number,
 * LoginData and BannerData come from the starting intent and are forwarded onward.
 */
package com.ixvetec.menjin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.ixvetec.menjin.R;
import com.ixvetec.menjin.bean.BannerData;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.bean.Result;
import com.ixvetec.menjin.dialog.VisitDialog;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.util.BaseActivity;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class VisitsActivity extends BaseActivity {
    @BindView(R.id.image)
    ImageView image;
    VisitDialog dialog;

    private LoginData loginData;
    /**
     * Target number from the "phone" extra; sent as "number" and forwarded to CallsActivity as
     * "phone".
     */
    String number;
    private BannerData bannerData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_type2);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Extras are read only when a starting intent exists; the banner image uses a placeholder
        // for loading and for errors.
        if(intent!=null){
            loginData = (LoginData) intent.getSerializableExtra("data");
            bannerData = (BannerData) intent.getSerializableExtra("bannerData");
            number = intent.getStringExtra("phone");
            Log.e("bannerData",""+bannerData.getApptest().getNei_img_0());
            Glide.with(this).load(bannerData.getApptest().getNei_img_0()).
                    apply(new RequestOptions().placeholder(R.drawable.kaydoo001).error(R.drawable.kaydoo001)).into(image);
        }
        // The dialog is built and shown straight away and is not cancelable, so Back cannot
        // dismiss it and the screen is left only through its callbacks.
        dialog = new VisitDialog(this);
        dialog.createDialog(new VisitDialog.ISure() {
            @Override
            public void clickSure(String name,String phone) {
                postRequest(name,phone);
            }

            @Override
            public void clickPositive() {
                finish();
            }

            @Override
            public void clickBack() {
                // Goes back to CallTypeActivity2, passing the login and banner data so it can
                // rebuild.
                Intent intent = new Intent(VisitsActivity.this, CallTypeActivity2.class);
                intent.putExtra("data", loginData);
                intent.putExtra("bannerData", bannerData);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
        // 设置是否可以通过点击Back键取消
        dialog.setCancelable(false);
    }
    /**
     * Sends the same report as the inline form: stored property id, token and user id plus the
     * dialog's name and phone, which are sent as given, with no checks here.
     */
    private void postRequest(String name,String phone) {
        String wuyeid = HCFPreference.getInstance().getWuyeid(getApplicationContext());
        String dltoke = HCFPreference.getInstance().getToken(getApplicationContext());
        String user_id = HCFPreference.getInstance().getUid(getApplicationContext());
        GetNet getNet = new GetNet(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("f_name", name);
        paramsMap.put("phone", phone);
        paramsMap.put("wuyeid", wuyeid);
        paramsMap.put("number", number);
        paramsMap.put("dltoke", dltoke);
        paramsMap.put("u_id", user_id);
        paramsMap.put("shenfen", LoginActivity.getMD5String("10000000000"));
        getNet.setRequestListener(new GetNet.RequestListener() {
            @Override
            public void startLoading() {
                Logger.e("开始请求");
            }

            @Override
            public void parseData(String json) {
                Log.i("来访页面成功", json);
                Gson gson = new Gson();
                Result result = gson.fromJson(json, Result.class);
                // Only status 1 moves on to CallsActivity, without a type extra; 0, 2 and 3 show
                // the matching toast and any other value does nothing.
                if (result.getHu_fangke().getStatus().equals("1")) {
                    Intent intent =  new Intent(VisitsActivity.this, CallsActivity.class);
                    intent.putExtra("phone", number);
                    intent.putExtra("data", loginData);
                    intent.putExtra("name",name);
                    intent.putExtra("visitPhone",phone);
                    intent.putExtra("bannerData",bannerData);
                    startActivity(intent);
                    finish();
                } else if (result.getHu_fangke().getStatus().equals("0")) {
                    ToastUtils.showToast(VisitsActivity.this, "登记失败，请重新填写");
                } else if (result.getHu_fangke().getStatus().equals("2")) {
                    ToastUtils.showToast(VisitsActivity.this, "用户名或密码不正确");
                } else if (result.getHu_fangke().getStatus().equals("3")) {
                    ToastUtils.showToast(VisitsActivity.this, "身份不明");
                }
            }

            @Override
            public void parseCacheData(String json) {


            }

            @Override
            public void parseErrorData(String json) {
                // A network failure only shows a toast.
                ToastUtils.showToast(VisitsActivity.this, getString(R.string.net_error));
            }
        });
        // The reply arrives through the listener set above.
        getNet.getRequestJsonData("https://203.0.113.1/putinetjson/apphu/hu_fangke.php", paramsMap);

    }

}
