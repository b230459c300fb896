/*
 * Collects a visitor's name, phone number and card field, checks them and reports the visit to the
 * server; on status "1" it opens CallsActivity with the entered data and the extras this screen
 * was started with. initView reads the type, target number, LoginData and BannerData extras, which
 * the submit, back and report paths pass on. onResume starts a one-second timer whose task
 * compares the current time with mLastActionTime. Text changes in any of the three fields refresh
 * that time, and after 30 seconds without them the task posts message 1 to the handler, which
 * returns to MainActivity. Touches outside a focused EditText hide the soft keyboard.
 */
package com.ixvetec.menjin.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.ixvetec.menjin.bean.Result;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.preferences.RegUtils;
import com.ixvetec.menjin.util.BaseActivity;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Description :信息填报
 */
public class VisitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Call type from the "type" extra, 0 when absent; it is only forwarded to CallsActivity.
     */
    private int type;
    /**卡号*/
    private String card;
    /***名字*/
    private String name;
    /****手机号码*/
    private String phone;
    /**拨打电话*/
    public static final int REQUEST_CALL_PERMISSION = 10111;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.ll_view)
    LinearLayout llView;
    /**
     * Target number from the "phone" extra; sent as "number" in the report and forwarded as
     * "phone" to CallsActivity, while the phone field holds the visitor's typed number.
     */
    private String number;
    private LoginData loginData;
    @BindView(R.id.tv_name)
    EditText tvName;
    @BindView(R.id.tv_number)
    EditText tvNumber;
    @BindView(R.id.tv_card)
    EditText tvCard;
    @BindView(R.id.ll_next)
    LinearLayout llNext;
    @BindView(R.id.frame)
    GifImageView frame;
    @BindView(R.id.banner)
    ImageView banner;
    private BannerData bannerData;

    /**
     * Runs on taps of llNext: reads all three fields, then stops at the first failing check with a
     * toast: empty name, empty phone, or a phone that RegUtils.isMobileNO rejects. The card value
     * is read but not checked. Only when every check passes is the report posted and the device
     * vibrated for 500 ms.
     */
    @Override
    public void onClick(View v) {
        name = tvName.getText().toString();
        phone = tvNumber.getText().toString();
        card = tvCard.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请输入手机号码");
            return;
        }
        if (!RegUtils.isMobileNO(phone)) {
            ToastUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        postRequest();
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * 检查是否有读权限
     */
    public boolean checkReadPermission(String permissString, int permissnId) {
        // Returns true only if the permission is already granted; otherwise it starts the system
        // request with permissnId and returns false, so the caller has to wait for
        // onRequestPermissionsResult.
        boolean pass = true;
        if (ContextCompat.checkSelfPermission(this,
                permissString)
                != PackageManager.PERMISSION_GRANTED) {
            pass = false;
            ActivityCompat.requestPermissions(this, new String[]{permissString},
                    permissnId);
        }
        return pass;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call-permission request is handled. A denied first result shows a toast;
        // anything else, including an empty permissions array, retries call with the current phone
        // value.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
            else {
            call(phone);
        }
        }

    }

    //调用拨号
    public void call(String phoneNumber) {
        // When the permission is missing this only triggers the request, and the dial then happens
        // from onRequestPermissionsResult. ACTION_CALL places the call directly rather than
        // opening the dialer.
        if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
        Intent phoneIntent = new Intent("android.intent.action.CALL",
                  Uri.parse("tel:" + phoneNumber));
        //启动
            startActivity(phoneIntent);
        }
    }


    /**
     * The on-screen back button returns to CallTypeActivity with LoginData and BannerData so that
     * screen can rebuild, and finishes this one so it does not stay on the back stack.
     */
    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        Intent intent = new Intent(VisitActivity.this, CallTypeActivity.class);
        intent.putExtra("data", loginData);
        intent.putExtra("bannerData", bannerData);
        startActivity(intent);
        finish();
    }

    /***播放声音*/
    public void openMusic(){
        // Plays the default notification sound once through a Ringtone.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(VisitActivity.this, uri);
        rt.play();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hardware Back key, on press, goes to MainActivity with only LoginData, unlike the
        // on-screen back. Returning true consumes the event so the default back handling does not
        // also run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("data", loginData);
            startActivity(intent);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down the keyboard is hidden if the focused view is an EditText and the
        // touch lies outside it; the event is still dispatched normally so the touched view
        // receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the view's bounds in the window. Example: an EditText at (100,
     * 200) sized 300x80 spans x 100–400 and y 200–280, so a touch at (50, 250) returns true and
     * one at (150, 250) returns false. The comparisons are strict, so a touch exactly on the
     * border counts as outside. Null or non-EditText views return false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token means there is no window to hide the keyboard from; HIDE_NOT_ALWAYS keeps a
        // keyboard that was shown forced.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /***来访人员上报*/
    private void postRequest() {
        // The report combines the stored property id, login token and user id with the typed name
        // and phone and the target number; shenfen is the MD5 of a fixed string.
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
        // Callbacks come from GetNet. Only parseData can leave this screen, so on other outcomes
        // the form stays filled for another attempt.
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
                // Status 1 opens CallsActivity with the type, target number, login data, visitor
                // name and phone, and banner data, then finishes this screen. Per the toasts, 0
                // means registration failed, 2 wrong credentials and 3 unknown identity. Any other
                // status does nothing.
                if (result.getHu_fangke().getStatus().equals("1")) {
                    Intent intent =  new Intent(VisitActivity.this, CallsActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("phone", number);
                    intent.putExtra("data", loginData);
                    intent.putExtra("name",name);
                    intent.putExtra("visitPhone",phone);
                    intent.putExtra("bannerData",bannerData);
                    startActivity(intent);
                    finish();
                } else if (result.getHu_fangke().getStatus().equals("0")) {
                    ToastUtils.showToast(VisitActivity.this, "登记失败，请重新填写");
                } else if (result.getHu_fangke().getStatus().equals("2")) {
                    ToastUtils.showToast(VisitActivity.this, "用户名或密码不正确");
                } else if (result.getHu_fangke().getStatus().equals("3")) {
                    ToastUtils.showToast(VisitActivity.this, "身份不明");
                }
            }

            // Cached responses are not used here.
            @Override
            public void parseCacheData(String json) {


            }

            @Override
            public void parseErrorData(String json) {
                // A network failure only shows a toast.
                ToastUtils.showToast(VisitActivity.this, getString(R.string.net_error));
            }
        });
        // The reply arrives through the listener set above.
        getNet.getRequestJsonData("https://203.0.113.1/putinetjson/apphu/hu_fangke.php", paramsMap);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        // Binding has to follow setContentView and precede initView, because initView uses the
        // bound views.
        ButterKnife.bind(this);
        initView();
        // phone starts as the same extra as number; onClick replaces it with the typed value
        // before postRequest runs.
        phone = getIntent().getStringExtra("phone");
    }

    protected void initView() {
        type = getIntent().getIntExtra("type", 0);
        number = getIntent().getStringExtra("phone");
        loginData = (LoginData) getIntent().getSerializableExtra("data");
        bannerData = (BannerData) getIntent().getSerializableExtra("bannerData");
        // The banner is loaded only when BannerData was passed; the placeholder covers both
        // loading and failed loads.
        if(bannerData!=null){
            Glide.with(this).load(bannerData.getApptest().getNei_img_0()).
                    apply(new RequestOptions().placeholder(R.drawable.kaydoo001).error(R.drawable.kaydoo001)).into(banner);
        }
        // A missing or unreadable bottom.gif asset only prints the exception and leaves the frame
        // without an image.
        try {
            GifDrawable mGif = new GifDrawable(getAssets(), "bottom.gif");
            frame.setImageDrawable(mGif);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Submission is wired here rather than through ButterKnife, with the activity itself as
        // the listener.
        llNext.setOnClickListener(this);
    }

    /**
     * Restarts the idle timer whenever the screen comes to the front. Every watcher callback only
     * stamps mLastActionTime, so typing in any field resets the 30-second limit.
     */
    @Override
    protected void onResume() {
        //开启首页倒计时
        startTimer();
        //根据编辑框的值来判断是否自动退回
        tvName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLastActionTime = System.currentTimeMillis();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mLastActionTime = System.currentTimeMillis();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mLastActionTime = System.currentTimeMillis();
            }
        });
        tvNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLastActionTime = System.currentTimeMillis();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mLastActionTime = System.currentTimeMillis();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mLastActionTime = System.currentTimeMillis();
            }
        });
        tvCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLastActionTime = System.currentTimeMillis();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mLastActionTime = System.currentTimeMillis();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mLastActionTime = System.currentTimeMillis();
            }
        });
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d("onDestroy", "页面销毁了--------");
        //销毁定时器
        destroyTimer();
        handler.removeMessages(1);
        super.onDestroy();
    }

    //倒计时
    private static Timer mTimer;
    private static MyTimerTask mTimerTask;
    private static long mLastActionTime;

    /**
     * Cancels any previous timer, resets the idle clock to now and then schedules the check to run
     * at once and every 1000 ms after. The reset comes before scheduling so the first run, with no
     * delay, does not see an old timestamp.
     */
    protected void startTimer() {
        destroyTimer();
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mLastActionTime = System.currentTimeMillis();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * The null checks let this run when no timer exists yet, as on the first startTimer call.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Receives message 1 from the timer thread and does the navigation on the thread this Handler
     * was created on, the activity's main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(VisitActivity.this, MainActivity.class);
                    intent.putExtra("data", loginData);
                    startActivity(intent);
                    finish();
                    break;
            }
        }

    };


    /**
     * Runs on the Timer's background thread once a second. Example: last activity at 10,000 ms and
     * now 41,000 ms gives 31,000 > 30,000, so message 1 is sent and the task cancels itself so the
     * return happens once; at 40,000 ms the difference of 30,000 is not greater and nothing
     * happens.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.e("visitor_dev", "check time");
            long time = System.currentTimeMillis() - mLastActionTime;

            if (time > 30 * 1000) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                cancel();
            }
        }

    }

}
