/*
 * Shows the received banner image and opens a CallTypeDialog for entering a number. Confirming in
 * the dialog sends that number, with stored device and login values, to the same call lookup
 * CallTypeActivity uses; the dialog's other button closes the screen. On status '1' it opens
 * VisitsActivity with the number and the LoginData and BannerData from its intent, then finishes.
 * Other statuses only show a toast.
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
import com.ixvetec.menjin.bean.Data;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.dialog.CallTypeDialog;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.util.BaseActivity;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class CallTypeActivity2 extends BaseActivity {

    @BindView(R.id.image)
    ImageView image;
    /**
     * Created and shown in onCreate with setCancelable(false), so back presses and outside taps do
     * not dismiss it. Its callbacks are the way forward or out.
     */
    CallTypeDialog dialog;
    private BannerData bannerData;
    private LoginData loginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_type2);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            loginData = (LoginData) intent.getSerializableExtra("data");
            bannerData = (BannerData) intent.getSerializableExtra("bannerData");
            Log.e("bannerData" , "" + bannerData.getApptest().getNei_img_0());
            Glide.with(this).load(bannerData.getApptest().getNei_img_0())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.kaydoo001)
                            .error(R.drawable.kaydoo001)
                    )
                    .into(image);
        }
        dialog = new CallTypeDialog(this);
        dialog.createDialog(new CallTypeDialog.ISure() {
            @Override
            public void clickOpen() {

            }

            @Override
            public void clickSure(String name) {
                // The text handed back by the dialog becomes the number parameter of the lookup.
                postRequest(name);
            }

            @Override
            public void clickPositive() {
                // The dialog's positive button closes this screen.
                finish();
            }


        });
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Builds the same request as CallTypeActivity, with the same stored values. Here the number
     * arrives as a parameter, and no call type is forwarded on success.
     */
    private void postRequest(final String tel) {
        String wuyeid = HCFPreference.getInstance().getWuyeid(getApplicationContext());
        HCFPreference.getInstance().getWuyedoor(getApplicationContext());
        String sbbianhao = HCFPreference.getInstance().getSbbianhao(getApplicationContext());
        String token = HCFPreference.getInstance().getToken(getApplicationContext());
        String uid = HCFPreference.getInstance().getUid(getApplicationContext());

        GetNet getNet = new GetNet(this);

        Map<String, String> map = new HashMap<>();
        map.put("number", tel);
        map.put("wuyeid", wuyeid);
        map.put("sbbianhao", sbbianhao);
        map.put("dltoke", token);
        map.put("u_id", uid);
        String pass = LoginActivity.getMD5String("13000000000");
        map.put("shenfen", pass);

        getNet.setRequestListener(new GetNet.RequestListener() {
            @Override
            public void startLoading() {
                Logger.e("开始请求");
            }

            @Override
            public void parseData(String data) {
                Log.i("成功", data);
                Gson gson = new Gson();
                Data bean = gson.fromJson(data, Data.class);
                // Status '1' forwards the number and both beans to VisitsActivity and finishes
                // this screen. Statuses '2' and '3' and any other value only show a toast.
                if (bean.getHu_putinet().getStatus().equals("1")) {
                    Intent intent = new Intent(CallTypeActivity2.this, VisitsActivity.class);
                    intent.putExtra("phone", tel);
                    intent.putExtra("data", loginData);
                    intent.putExtra("bannerData" , bannerData);
                    startActivity(intent);
                    finish();
                }else if (bean.getHu_putinet().getStatus().equals("2")) {
                    ToastUtils.showToast(CallTypeActivity2.this, "用户名或密码不正确!");
                } else if (bean.getHu_putinet().getStatus().equals("3")) {
                    ToastUtils.showToast(CallTypeActivity2.this, "身份不明");
                } else {
                    ToastUtils.showToast(CallTypeActivity2.this, "住户不存在或住户不在此单元");
                }
            }

            @Override
            public void parseErrorData(String errorData) {

                // A network failure only shows the shared error string from resources.
                ToastUtils.showToast(CallTypeActivity2.this, getString(R.string.net_error));
            }

            @Override
            public void parseCacheData(String cacheData) {

            }

        });
        getNet.getRequestJsonData("https://203.0.113.10/putinetjson/apphu/hu_hujiao.php", map);
    }
}
