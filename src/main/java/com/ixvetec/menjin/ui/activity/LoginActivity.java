/*
 * Login screen that asks for storage permission, skips straight to the main screen when a saved
 * login flag is set, and otherwise checks the typed username and password before posting them to a
 * login endpoint. The password and a fixed identity value are sent as lowercase hex MD5 digests.
 * The JSON reply is parsed into LoginData, and its status string decides between showing an error
 * tip and completing the login. On success, the token and account fields go into HCFPreference,
 * the IS_LOGIN flag is set through SPUtil, a user directory is created, and MainActivity starts
 * with the parsed data. The Back key is swallowed; while logged in, it opens a dialog that either
 * continues to the main screen or logs out after the stored credentials are re-entered.
 */
package com.ixvetec.menjin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.orhanobut.logger.Logger;
import com.yanzhenjie.permission.Permission;
import com.ixvetec.menjin.R;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.dialog.AppBackDialog;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.util.ConstantApi;
import com.ixvetec.menjin.util.FileUtil;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.util.SPUtil;
import com.ixvetec.menjin.util.ToastUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.et_uername)
    EditText etUername;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    protected ImmersionBar mImmersionBar;
    private boolean mIsExit;
    AppBackDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        ButterKnife.bind(this);
        initImmersionBar();
        // The grant callback repeats the IS_LOGIN check below, so the jump to MainActivity can be
        // triggered from either place.
        toRequestReadPermission();
        myDialog = new AppBackDialog(LoginActivity.this);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // SPUtil.get returns an Object that is cast to boolean and defaults to false when unset;
        // this activity is not finished here.
        if ((boolean) SPUtil.get(LoginActivity.this, ConstantApi.IS_LOGIN, false)) {
            MainActivity.startActivity(LoginActivity.this);
        }
        etUername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit in either field hides the previous validation or server tip, so a stale
                // message never sits beside new input.
                tvTip.setVisibility(View.INVISIBLE);
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvTip.setVisibility(View.INVISIBLE);
            }
        });
    }


    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.init();
    }


    /**
     * A permanent denial opens the system settings page. A temporary denial asks again after one
     * second, so the prompt keeps returning until storage is granted or permanently refused.
     */
    private void toRequestReadPermission() {
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if ((boolean) SPUtil.get(LoginActivity.this, ConstantApi.IS_LOGIN, false)) {
                            MainActivity.startActivity(LoginActivity.this);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            ToastUtils.showToast(LoginActivity.this, "沒有權限訪問文件，請手動授予權限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(LoginActivity.this);
                        } else {
                            ToastUtils.showToast(LoginActivity.this, "請先授予文件讀寫權限");
                            // Posting on the decor view runs the retry on the main thread after
                            // 1000 ms.
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toRequestReadPermission();
                                }
                            }, 1000);
                        }
                    }
                });
    }

    @OnClick(R.id.tv_login)
    public void onViewClicked() {
        // The username is checked first, so only the first missing field is reported.
        if (TextUtils.isEmpty(getUserName())) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText("請輸入用戶名");
        } else if (TextUtils.isEmpty(getPass())) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText("請輸入密碼");
        } else {
            login();

        }
    }

    public String getUserName() {
        // Trimmed, so a whitespace-only entry counts as empty and is rejected by the click
        // handler.
        return etUername.getText().toString().trim();
    }

    public String getPass() {
        return etPassword.getText().toString().trim();
    }

    /**
     * Holds the last parsed login reply. saveUserInfo and the dialog's continue button read it,
     * and it stays null until a reply is parsed in this instance.
     */
    LoginData data;

    public void login() {
        GetNet getNet = new GetNet(LoginActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("userid", getUserName());
        // Empty input would hash to "", but the click handler has already rejected an empty
        // password.
        params.put("pwdapp", getMD5String(getPass()));
        params.put("shenfen", getMD5String("13000000000"));
        Logger.e("开始请求");
        getNet.setRequestListener(new GetNet.RequestListener() {
            @Override
            public void startLoading() {
                Logger.e("开始请求");
            }

            @Override
            public void parseData(String backdata) {
                Logger.e("登录成功");
                // A reply that fastjson parses to null is dropped silently and no tip is shown.
                data = JSON.parseObject(backdata, LoginData.class);
                if (data == null) {
                    return;
                }
                //个人账号密码检测
                if (data.getIndex_putinet().getStatus().equals(2 + "")) {
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("賬號密碼錯誤，請重試!");
                } else if (data.getIndex_putinet().getStatus().equals(1 + "")) {
                    //登录成功
                    saveUserInfo(data.getLogin_kaydoo().getDltoke());
                    SPUtil.put(LoginActivity.this, ConstantApi.IS_LOGIN, true);
                    //创建新的用户路径
                    FileUtil.createFilePath(ConstantApi.NEW_BASE_FILE_URL);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from MainActivity will not
                    // return here.
                    finish();

                } else if (data.getIndex_putinet().getStatus().equals(3 + "")) {
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("不明身份!");

                } else if (data.getIndex_putinet().getStatus().equals(0 + "")) {
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("輸入不完整,請重新輸入!");
                }

            }

            @Override
            public void parseErrorData(String errorData) {
                // A network failure only shows a toast; the tip line is not touched.
                ToastUtils.showToast(LoginActivity.this, getString(R.string.net_error));

            }

            @Override
            public void parseCacheData(String cacheJsonStr) {
            }
        });
        getNet.getRequestJsonData("https://203.0.113.10/putinetjson/apphu/kaydoo_hu_login.php", params);
    }

    /**
     * Returns 32 lowercase hex characters for the 16 digest bytes, or "" for empty input or when
     * MD5 is unavailable. getBytes uses the platform default charset.
     */
    public static String getMD5String(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                int b = messageDigest[i];
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example,
                // byte -1 becomes 255 and prints as "ff".
                if (b < 0) {
                    b += 256;
                }

                // Pads single-digit values, so byte 10 gives "0a" rather than "a" and every byte
                // keeps two characters.
                if (b < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e("", e.getMessage());
        }
        return "";
    }

    private void saveUserInfo(String token) {
        HCFPreference.getInstance().setToken(LoginActivity.this, token);
        HCFPreference.getInstance().setIsLogin(LoginActivity.this, true);
        // The trimmed username and password saved here are what the Back dialog compares against
        // when logging out.
        HCFPreference.getInstance().setUserName(LoginActivity.this, etUername.getText().toString().trim());
        HCFPreference.getInstance().setPassword(LoginActivity.this, etPassword.getText().toString().trim());
        HCFPreference.getInstance().setSbbianhao(getApplicationContext(), data.getLogin_kaydoo().getSbbianhao());
        HCFPreference.getInstance().setWuyedoor(getApplicationContext(), data.getLogin_kaydoo().getWuyename());
        HCFPreference.getInstance().setWuyeid(getApplicationContext(), data.getLogin_kaydoo().getWuyeid());
        HCFPreference.getInstance().setUid(getApplicationContext(), data.getLogin_kaydoo().getU_id());
        HCFPreference.getInstance().setDoorbianhao(getApplicationContext(), data.getLogin_kaydoo().getDoorbianhao());
        HCFPreference.getInstance().setUpdatetime(LoginActivity.this, data.getLogin_kaydoo().getUpdatetime());
        HCFPreference.getInstance().setMp3(LoginActivity.this, data.getLogin_kaydoo().getLingsheng());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true, so it never closes the activity. The dialog appears only when
        // HCFPreference reports a login.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //处理按下BACK建的过程
                if (HCFPreference.getInstance().getIsLogin(this)) {
                    showDialog();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 显示退出的弹窗
    private void showDialog() {
        // Logging out requires both the stored username and password; a wrong username is reported
        // before the password is checked. It then clears both login flags, the HCFPreference one
        // and the SPUtil IS_LOGIN one.
        myDialog.createDialog(new AppBackDialog.ISure() {
            @Override
            public void clickSure(String username, String password, AppCompatEditText userNameInput, AppCompatEditText passwordInput) {
                if (myDialog != null && myDialog.isShowing()) {
                    if (!HCFPreference.getInstance().getUserName(LoginActivity.this).equals(username)) {
                        ToastUtils.showToast(LoginActivity.this, "賬號錯誤，請重試!");
                        return;
                    }
                    if (!HCFPreference.getInstance().getPassword(LoginActivity.this).equals(password)) {
                        ToastUtils.showToast(LoginActivity.this, "密碼錯誤，請重試!");
                        return;
                    }
                    if (HCFPreference.getInstance().getUserName(LoginActivity.this).equals(username)
                            && HCFPreference.getInstance().getPassword(LoginActivity.this).equals(password)) {
                        HCFPreference.getInstance().setIsLogin(LoginActivity.this, false);
                        SPUtil.put(LoginActivity.this, ConstantApi.IS_LOGIN, false);
                        LoginActivity.this.finish();
                        myDialog.dismiss();
                    }
                }

            }

            @Override
            public void clickPositive() {
                // Passes the data field, which is null if no reply was parsed in this instance,
                // for example after entering through the saved flag.
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                    MainActivity.startActivity(LoginActivity.this, data);
                    LoginActivity.this.finish();
                }
            }


        });
        // Touches outside the dialog do not dismiss it, so the user must pick one of its actions.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();

    }

}
