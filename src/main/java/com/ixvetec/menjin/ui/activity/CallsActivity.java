/*
 * Runs the calling side of a door-entry voice call. onCreate reads the callee and visitor details
 * from the intent, shows a dialog that cannot be cancelled and whose confirm button hangs up,
 * starts a ringback tone and sends a push request. A reply with code 200 supplies the token and
 * channel name for joining an Agora communication channel, and joining waits on the record-audio
 * permission. When the other side joins, the tone and the 90-tick no-answer countdown from
 * onResume stop. A remote hang-up or the three-minute CountDownTimer leaves the channel and
 * finishes, and onDestroy releases the tone, engine, timers and dialog.
 */
package com.ixvetec.menjin.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.ixvetec.menjin.R;
import com.ixvetec.menjin.bean.BannerData;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.bean.SendData;
import com.ixvetec.menjin.dialog.CallDialog;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.util.BaseActivity;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.util.ToastUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.Map;

/*
 * 主叫通话界面
 * */
public class CallsActivity extends BaseActivity {
    /**
     * Created in onCreate and dismissed in onDestroy; its confirm button is the user's way to hang
     * up.
     */
    CallDialog dialog;
    //接收
    private String number;
    private LoginData loginData;
    private MediaPlayer player;
    private Ringtone ringtone;
    private BannerData bannerData;
  @BindView(R.id.image)
    ImageView image;//图片
    // 服务器返回的声网token
    private String agoraToken = "";
    // 服务器返回的声网频道名称
    private String channelName = "";
    /**
     * Stays null until the permission check passes and the push reply has arrived, which is why
     * leaveChannel checks for null.
     */
    private RtcEngine mRtcEngine;
    int uId;
    /**
     * Static so the static stopVoice can reach it; it is set back to null after release, so later
     * stopVoice calls do nothing.
     */
    private static MediaPlayer mediaPlayer;
    private String visitPhone;//访客的电话号码
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_type2);
        ButterKnife.bind(this);
        number = getIntent().getStringExtra("phone");
        visitPhone = getIntent().getStringExtra("visitPhone");
        name = getIntent().getStringExtra("name");
        // Kept only to hand back to MainActivity when the call ends, so the main screen gets the
        // logged-in user again.
        loginData = (LoginData) getIntent().getSerializableExtra("data");//登录的用户数据
        bannerData = (BannerData) getIntent().getSerializableExtra("bannerData");//广告的用户数据
        // The banner is optional; when loading fails, the placeholder drawable is shown instead.
        if (bannerData != null) {
            Glide.with(this)
                    .load(bannerData.getApptest().getNei_img_0())
                    .apply(new RequestOptions().placeholder(R.drawable.kaydoo001).error(R.drawable.kaydoo001))
                    .into(image);
        }
        dialog = new CallDialog(this);
        // The tone is stopped before leaving the channel, and finish comes last, so nothing keeps
        // playing after MainActivity opens.
        dialog.createDialog(new CallDialog.ISure() {
            @Override
            public void clickSure() {
                stopVoice();//关闭声音
                Intent intent = new Intent();
                intent.setClass(CallsActivity.this, MainActivity.class);
                intent.putExtra("data", loginData);
                startActivity(intent);
                leaveChannel();
                finish();
            }
        }, number);
        dialog.show();
        // Because of this, the back key cannot dismiss the dialog, so the dialog can only close
        // the call through clickSure.
        dialog.setCancelable(false);
        playVoice();//得到呼叫的时候开启铃声
        //副线程推送
        send();
    }

    //开启主叫的铃声
    private void playVoice() {
        //得到播放器
        try {
            // MediaPlayer.create returns null when it cannot prepare the resource, and the catch
            // below then absorbs the exception thrown by start.
            mediaPlayer = MediaPlayer.create(CallsActivity.this, R.raw.music);

            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*取消播放的回听*/
    public static void stopVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sends a form with the callee number, the visitor's name and phone, and the stored door
     * number. Only a reply with code 200 starts the call, and any other code leaves the tone
     * ringing until the no-answer countdown ends.
     */
    private void send() {
        GetNet getNet = new GetNet(this);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", number);//手机号码
        map.put("act", "opendoor");//表示开门的意思
        map.put("name", name);//访客姓名
        map.put("phone", visitPhone);//访客电话
        map.put("door", HCFPreference.getInstance().getDoorbianhao(this));//门禁编号
        getNet.setRequestListener(new GetNet.RequestListener() {
            @Override
            public void startLoading() {
                Logger.e("开始请求");
            }

            @Override
            public void parseData(String data) {
                Log.i("推送成功", data);
                SendData sendData = JSON.parseObject(data, SendData.class);
                if (sendData.getCode() == 200) {
                    agoraToken = sendData.getToken();
                    channelName = sendData.getChannelName();
                    Log.i("成功", agoraToken + "agoraToken" + "频道" + channelName + "频道名称" + "开门编号" + HCFPreference.getInstance().getDoorbianhao(CallsActivity.this));
                    //声网的音频通话，代表执行成功
                    joinCall();
                    // The three-minute limit on the call starts only after a successful reply, not
                    // when the screen opens.
                    timer.start();
                }
            }

            @Override
            public void parseErrorData(String error) {
                ToastUtils.showToast(CallsActivity.this, getString(R.string.net_error));
            }

            @Override
            public void parseCacheData(String cache) {
            }
        });
        getNet.getRequestJsonData("https://push-server.example/push/jpush_client.php", map);
    }

    //声网功能------------------------------------始

    private void joinCall() {
        {
            // Below Android M, permissions are granted at install time, so the channel is joined
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When this returns false, a request dialog is shown and joining resumes in
                // onRequestPermissionsResult.
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                    initAgoraEngineAndJoinChannel();
                }
            } else {
                initAgoraEngineAndJoinChannel();
            }
        }
    }

    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        joinChannel();
    }


    /**
     * Returns true when the permission is already held. Otherwise it asks for it with the given
     * request code and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i("checkSelfPermission", "checkSelfPermission " + permission + " " + requestCode);

        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. If it is denied,
        // nothing happens and the call is never joined.
        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initAgoraEngineAndJoinChannel();
        }
    }

    private void initializeAgoraEngine() {
        try {
            // Any failure is rethrown as a RuntimeException, so the app stops here instead of
            // going on with a null engine that joinChannel would use.
            mRtcEngine = RtcEngine.create(this, getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);//通话模式
            mRtcEngine.setEnableSpeakerphone(true);
            mRtcEngine.muteLocalAudioStream(false);
            mRtcEngine.startPreview();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        // Passing uid 0 lets the SDK assign the local user id; the token and channel come from the
        // push reply, so this must run after send succeeds.
        mRtcEngine.joinChannel(agoraToken, channelName, "Extra Optional Data", 0);
    }

    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Agora calls these methods on its own thread, so any work that touches the UI or the
        // activity goes through runOnUiThread.
        @Override
        public void onUserOffline(final int uid, int reason) {
            //对方离开频道时触发

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(CallsActivity.this, "对方已挂断，通话结束 ");
                    leaveChannel();
                    finish();
                }
            });
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        @Override
        public void onUserJoined(final int uId, int elapsed) {
            super.onUserJoined(uId, elapsed);
            //对方接通语音通话
            CallsActivity.this.uId = uId;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(CallsActivity.this, "对方已接听，您可以开始语音通话了 ");
                    stopVoice();
                    // Cancels the no-answer countdown so an answered call is not closed by it; the
                    // three-minute timer keeps running.
                    handler.removeCallbacks(runnable);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                }
            });
        }

        @Override
        public void onError(final int err) {
            super.onError(err);
        }
    };


    //显示通话时间处理
    private CountDownTimer timer = new CountDownTimer(180000, 1000) {
        // The timer is built with 180000 ms and a 1000 ms step: one tick per second for three
        // minutes, then onFinish ends the call.
        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("通话倒计时", formatTime(millisUntilFinished));
        }


        @Override
        public void onFinish() {
            Log.e("通话倒计时", "结束");
            leaveChannel();
            timerCancel();
            finish();
        }
    };

    /**
     * Splits the milliseconds into whole minutes and seconds and pads each to two digits when
     * below 10: 125000 gives 125 s, so "02:05", and 600000 gives "10:00".
     */
    public String formatTime(long time) {
        int minute = (int) ((time / 1000) / 60);
        int second = (int) ((time / 1000) % 60);
        if (minute < 10) {
            if (second < 10) {
                return "0" + minute + ":" + "0" + second;
            } else {
                return "0" + minute + ":" + second;
            }
        } else {
            if (second < 10) {
                return minute + ":" + "0" + second;
            } else {
                return minute + ":" + second;
            }
        }
    }

    public void timerCancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    //播放语音定时执行
    static Handler handler;
    static Runnable runnable;//播放语音广告的倒计时线程
    /**
     * Counts the one-second runs of the no-answer countdown. It is not reset in onResume, so a
     * later resume continues from the count already reached.
     */
    private int time = 90;//设置循环次数

    /**
     * Any earlier countdown is removed before a new one is made, so resuming does not stack two
     * countdowns on the static handler.
     */
    @Override
    protected void onResume() {

        if (handler != null) handler.removeCallbacks(runnable);
        beginLoop(false, interval);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                time = time - 1;
                Log.d("播放语音倒计时", time + "");

                // Starting from 90, each run subtracts one before this test, so the 90th run sees
                // 0 and gives up, about 90 seconds after resume.
                if (time > 0) { //表示循环执行次数
                    handler.postDelayed(this, 1000);
                } else {
                    // On timeout the tone stops and MainActivity reopens; leaving the channel is
                    // left to onDestroy, which runs after finish.
                    handler.removeCallbacks(runnable); //关闭定时器处理
                    if (ringtone != null)
                        ringtone.stop();
                    stopVoice();
                    beginLoop(false, interval);//停止循环消息
                    Intent intent = new Intent(CallsActivity.this, MainActivity.class);
                    intent.putExtra("data", loginData);
                    startActivity(intent);
                    finish();
                }
            }
        };
        handler.postDelayed(runnable, 1000);//一秒后执行runnable
        beginLoop(true, 500);//开始循环消息
        super.onResume();
    }

    //运行时定时向主线程循环发送消息
    private final Handler mHandler = new Handler() {
        // While running is true, each TAG_REQUEST message posts the next one after interval
        // milliseconds; the handler does nothing else with it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAG_REQUEST: {
                    if (!running) {
                        return;
                    }
                    sendMessageDelayed(obtainMessage(TAG_REQUEST), interval);
                }
                break;
            }
        }
    };

    private final int TAG_REQUEST = 100;//标准码
    private boolean running = false;//表示停止
    private final int interval = 3000;//表示3秒执行一次

    /**
     * With true, it posts the first message after the given delay (500 ms from onResume), and
     * later ones follow every 3000 ms. With false, it removes pending messages and clears running,
     * so a message already delivered does not post again.
     */
    private void beginLoop(boolean yesOrno, int inteval) {
        if (yesOrno) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(TAG_REQUEST),
                    inteval);
        } else {
            mHandler.removeMessages(TAG_REQUEST);//移除事件
        }
        running = yesOrno;
    }

    /**
     * Uses the static handler created in onResume. It leaves the channel before RtcEngine.destroy,
     * then cancels the call timer and dismisses the dialog.
     */
    @Override
    protected void onDestroy() {
        Log.d("onDestroy", "页面销毁了--------");
        handler.removeCallbacks(runnable); //关闭定时器处理
        stopVoice();//关闭语音回听
        beginLoop(false, interval);//停止循环消息
        if (player != null) player.stop();
        leaveChannel();
        RtcEngine.destroy();
        mRtcEngine = null;
        timerCancel();
        dialog.dismiss();
        super.onDestroy();
    }


     private static final int COMPLETED = 0;
}
