/*
 * Shows a kiosk-style keypad screen for entering a number to call. A 15-cell key grid edits the
 * number field, and one key sends the number, with stored device and login values, to a server
 * lookup. On a success status the screen opens VisitActivity with the call type, the number, and
 * the LoginData and BannerData it received, then finishes. Other statuses show a toast, and the
 * last case also clears the field through a worker thread that posts to the main-thread handler. A
 * one-second Timer closes the screen through the same handler after 15 seconds without a touch,
 * because every touch refreshes the last-action time.
 */
package com.ixvetec.menjin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.ixvetec.menjin.R;
import com.ixvetec.menjin.adapter.KeyboardAdapter;
import com.ixvetec.menjin.bean.BannerData;
import com.ixvetec.menjin.bean.Data;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.util.BaseActivity;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import pl.droidsonroids.gif.GifDrawable;

public class CallTypeActivity extends BaseActivity {

    @BindView(R.id.number)
    EditText number;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.home_call)
    TextView homeCall;
    @BindView(R.id.phone_call)
    TextView phoneCall;
    @BindView(R.id.ll_chose_type)
    LinearLayout llChoseType;
    @BindView(R.id.frame)
    ImageView frame;
    @BindView(R.id.banner)
    ImageView banner;
    /**
     * Call type passed on to VisitActivity: 1 by default and after tapping phone_call, 2 after
     * tapping home_call.
     */
    private int type = 1;//类型
    private BannerData bannerData;//背景广告
    /**
     * Message code the handler treats as a failed lookup; message code 1 finishes the screen
     * instead.
     */
    private final static int COMPLETED = 0;
    private List<String> datas;
    private KeyboardAdapter adapter;
    /**
     * Number last sent by the submit key; it is reused as the phone extra when the lookup
     * succeeds.
     */
    private String tel;
    private SoundPool soundPool;
    private int soundID;// 播放ID
    private int resulet;// 声音返回ID
    private String phone , name , card;
    private LoginData loginData;
    /**
     * Time of the last touch in milliseconds. It is written on the main thread by
     * dispatchTouchEvent and startTimer, and read on the timer thread to decide when to close.
     */
    private long mLastActionTime;
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private Call call;
    OkHttpClient okhttp;

    // 隐藏软键盘
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                if (type == 1){
                    number.setHint("住户不存在或住户不在此单元");
                }else {
                    number.setHint("住户不存在或住户不在此单元");
                }

                // Empties the field after a failed lookup so the hint shows and the next number
                // starts from nothing.
                number.clearAnimation();
                number.setText("");
            }
            if (msg.what == 1){
                finish();
            }
        }

    };

    // 构造键盘数据
    private void initDataKeyboard() {
        datas = new ArrayList<>();
        // Fills 15 cells for the 3-column grid: positions 0–8 hold 1–9, 9 holds '*', 10 holds '0',
        // 11 holds '#', and 12–14 hold a blank label. The click listener gives positions 13 and 14
        // their own actions.
        for (int i = 0; i < 15; i++) {
            if (i < 9) {
                datas.add(String.valueOf(i + 1));
            } else if (i == 9) {
                datas.add("*");
            } else if (i == 10) {
                datas.add("0");
            } else if (i == 11) {
                datas.add("#");
            } else if (i == 12) {
                datas.add(" ");
            }else if (i == 13) {
                datas.add(" ");
            }else if (i == 14) {
                datas.add(" ");
            }

        }

    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new KeyboardAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        // This feedback plays once when the grid is set up, and each key press repeats it in the
        // listener. FLAG_IGNORE_GLOBAL_SETTING makes the vibration happen even when the system
        // haptics setting is off.
        recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
        adapter.setItemClickListener(new KeyboardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                number.setSelection(number.getText().length());
                // Position 13 submits the trimmed field text as tel, position 14 deletes the last
                // character, and any other position appends its label. For example, field '12'
                // plus position 10 gives '120', and position 14 then gives '12' again.
                if (position == 13) {
                    number.setText(number.getText().toString().trim() + "");
                    tel = number.getText().toString().trim();
                    postRequest();
                } else if (position == 14) {
                    String numberPass = number.getText().toString().trim();
                    // Guards the empty field, where substring(0, -1) would throw.
                    if (numberPass.length() > 0) {
                        number.setText(numberPass.substring(0, numberPass.length() - 1));

                    }
                } else {
                    number.setText(number.getText().toString().trim() + datas.get(position));
                }
                // Marks the pressed cell and redraws the grid so the adapter can show the
                // selection.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick({R.id.home_call, R.id.phone_call})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.home_call:
                type = 2;
                break;
            case R.id.phone_call:
                type = 1;
                break;
        }
    }
    /**
     * Reads the stored ids and token from HCFPreference and sends them with tel to the call
     * lookup. It then routes on the status field of the JSON reply.
     */
    private void postRequest() {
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
                // Status '1' means the number was accepted: the type, the number and both received
                // beans go to VisitActivity, and this screen closes. Statuses '2' and '3' only
                // show a toast; any other status also starts WorkThread to clear the field.
                if (bean.getHu_putinet().getStatus().equals("1")) {
                    Intent intent = new Intent(CallTypeActivity.this, VisitActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("phone", tel);
                    intent.putExtra("data", loginData);
                    intent.putExtra("bannerData" , bannerData);
                    startActivity(intent);
                    finish();
                }else if (bean.getHu_putinet().getStatus().equals("2")) {
                    ToastUtils.showToast(CallTypeActivity.this, "用户名或密码不正确!");
                } else if (bean.getHu_putinet().getStatus().equals("3")) {
                    ToastUtils.showToast(CallTypeActivity.this, "身份不明");
                } else {
                    ToastUtils.showToast(CallTypeActivity.this, "住户不存在或住户不在此单元");
                    new WorkThread().start();
                }
            }

            @Override
            public void parseErrorData(String errorData) {
                ToastUtils.showToast(CallTypeActivity.this, getString(R.string.net_error));
            }

            @Override
            public void parseCacheData(String cacheData) {

            }

        });
        getNet.getRequestJsonData("https://203.0.113.10/putinetjson/apphu/hu_hujiao.php", map);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back is caught on key-down, starts MainActivity and is consumed. The default back
        // handling therefore never runs for this screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                startActivity(new Intent(CallTypeActivity.this , MainActivity.class));
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere in the window resets the idle clock checked by MyTimerTask. It also
        // reapplies full-screen mode, which the system drops when the user swipes the bars in.
        mLastActionTime = System.currentTimeMillis();
        hideBottomUIMenu();
        Log.e("devlog","user action");
        return super.dispatchTouchEvent(ev);
    }

    protected void startTimer() {
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mLastActionTime = System.currentTimeMillis();
        // Runs the idle check immediately and then once per second. The last-action time is reset
        // first so a new timer does not close the screen at once.
        mTimer.schedule(mTimerTask, 0, 1000);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_type);
        ButterKnife.bind(this);
        initView();
    }

    protected void initView() {
        SpannableString ss = new SpannableString("请输入...");//定义hint的值
        // The 66 dp span applies to this first hint only. The later setHint call in the handler
        // replaces it with plain text at the field's normal size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(66, true);//设置字体大小 true表示单位是dp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        number.setHint(new SpannedString(ss));

        hideBottomUIMenu();
        initDataKeyboard();
        initRecyclerView();
        Intent intent = getIntent();
        if (intent != null) {
            // Both beans come from the launching intent and are passed unchanged to VisitActivity.
            // The banner URL comes from bannerData, and the same drawable is shown while loading
            // and on error.
            loginData = (LoginData) intent.getSerializableExtra("data");
            bannerData = (BannerData) intent.getSerializableExtra("bannerData");
            Log.e("bannerData" , "" + bannerData.getApptest().getNei_img_0());
            Glide.with(this).load(bannerData.getApptest().getNei_img_0())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.kaydoo001)
                            .error(R.drawable.kaydoo001)
                    )
                    .into(banner);
        }
        try {
            // The animated GIF is read from the assets folder. If it cannot be opened, the error
            // is printed and the frame is left as it is.
            GifDrawable gifDrawable = new GifDrawable(getAssets(), "bottom.gif");
            Glide.with(this).load(gifDrawable).into(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }

        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, by hiding the soft keyboard; other editor
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //点击搜索要做的操作
                    hideKeyboard(number);
                    return true;
                }
                return false;
            }
        });
        // Starts the idle timer last, after the views and listeners are set up.
        startTimer();
    }
    protected void hideBottomUIMenu() {

        /**隐藏虚拟按键，并且全屏*/

        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api

            View v = this.getWindow().getDecorView();

            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else if (Build.VERSION.SDK_INT >= 19) {

            //for new api versions.

            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);

        }

    }


    @Override
    protected void onDestroy() {
        Log.d( "onDestroy", "页面销毁了--------" );
        // Stops the timer so its thread no longer posts finish messages to a destroyed activity.
        destroyTimer();
        super.onDestroy();
    }

    /**
     * 页面销毁时，销毁timer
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

    private class WorkThread extends Thread {
        public void run() {
            // Runs off the main thread and only posts COMPLETED, leaving the view changes to the
            // handler.
            Message msg=new Message();
            msg.what=COMPLETED;
            handler.sendMessage(msg);
        }
    }
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.e("devlog","check time");
            // 当前时间与最后一次点击事件的时间间隔大于15s时关闭页面
            if (System.currentTimeMillis() - mLastActionTime > 15 * 1000){
                // Message 1 makes the handler call finish on the main thread. The timer is
                // cancelled here so it posts no further messages while the activity closes.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                if (mTimer != null) {
                    mTimer.cancel();
                }
            }

        }
    }
}
