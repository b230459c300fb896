package com.ixvetec.menjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.menjin.bean.BannerData;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.ui.activity.CallTypeActivity;
import com.ixvetec.menjin.ui.activity.CallTypeActivity2;
import com.ixvetec.menjin.ui.activity.CallsActivity;
import com.ixvetec.menjin.ui.activity.MainActivity;
import com.ixvetec.menjin.ui.activity.VisitActivity;
import com.ixvetec.menjin.ui.activity.VisitsActivity;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    private static final String PUSHED = "{\"code\":200,\"token\":\"t\",\"channelName\":\"c\"}";

    private static String status(String s) {
        return "{\"hu_fangke\":{\"status\":\"" + s + "\"}}";
    }

    private final List<ActivityController<?>> shown = new ArrayList<>();

    // The extras the call flows pass; screens opened before are destroyed, as on a device.
    private <T extends Activity> T start(Class<T> type) {
        close();
        BannerData banner = new BannerData();
        banner.setApptest(new BannerData.ApptestBean());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("phone", "0101")
                .putExtra("name", "Li").putExtra("visitPhone", "13800138000")
                .putExtra("data", new LoginData()).putExtra("bannerData", banner);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    @After
    public void close() {
        for (ActivityController<?> controller : shown) {
            controller.destroy();
        }
        shown.clear();
    }

    private static void type(IntFunction<View> screen, String name, String phone) {
        ((TextView) screen.apply(R.id.tv_name)).setText(name);
        ((TextView) screen.apply(R.id.tv_number)).setText(phone);
        screen.apply(R.id.ll_next).performClick();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object ring() throws Exception {
        return field(CallsActivity.class, "mediaPlayer").get(null);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertCall(Intent next) {
        assertEquals(CallsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0101", next.getStringExtra("phone"));
        assertEquals("Li", next.getStringExtra("name"));
        assertNotNull(next.getSerializableExtra("data"));
        assertNotNull(next.getSerializableExtra("bannerData"));
    }

    @Test
    public void visitScreenRegistersVisitorAndCalls() throws Exception {
        HCFPreference.getInstance().setWuyeid(RuntimeEnvironment.getApplication(), "W01");
        MockWebServer server = Device.server(status("1"));
        VisitActivity a = start(VisitActivity.class);
        type(a::findViewById, "Li", "13800138000");
        Device.until(a::isFinishing);
        RecordedRequest request = server.takeRequest();
        assertEquals("/putinetjson/apphu/hu_fangke.php", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("f_name=Li") && body.contains("phone=13800138000")
                && body.contains("number=0101") && body.contains("wuyeid=W01"));
        Intent next = next();
        assertCall(next);
        assertEquals("13800138000", next.getStringExtra("visitPhone"));
        server.shutdown();
    }

    @Test
    public void visitScreenChecksInputAndAnswers() throws Exception {
        MockWebServer server = Device.server(status("0"), status("2"), status("3"));
        VisitActivity a = start(VisitActivity.class);
        String[][] steps = {{"", "13800138000", "请输入姓名"}, {"Li", "", "请输入手机号码"},
                {"Li", "12800138000", "请输入正确的手机号码"}, {"Li", "13800138000", "登记失败，请重新填写"},
                {"Li", "13800138000", "用户名或密码不正确"}, {"Li", "13800138000", "身份不明"}};
        for (String[] s : steps) {
            type(a::findViewById, s[0], s[1]);
            Device.until(() -> s[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(3, server.getRequestCount());
        server.shutdown();
        type(a::findViewById, "Li", "13800138000");
        Device.until(() -> a.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void visitScreenLeaves() throws Exception {
        VisitActivity a = start(VisitActivity.class);
        a.findViewById(R.id.tv_back).performClick();
        Intent next = next();
        assertEquals(CallTypeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("data"));
        assertNotNull(next.getSerializableExtra("bannerData"));
        assertTrue(a.isFinishing());
        VisitActivity b = start(VisitActivity.class);
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(b.isFinishing());
        VisitActivity c = start(VisitActivity.class);
        shown.get(0).pause().resume();
        field(VisitActivity.class, "mLastActionTime").setLong(null, System.currentTimeMillis() - 31000);
        Device.until(c::isFinishing);
        Thread.sleep(1500);
        Device.idleFor(0);
        // one idle timer after the resume: the home screen opens once
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
    }

    @Test
    public void visitDialogRegistersVisitorAndCalls() throws Exception {
        MockWebServer server = Device.server(status("1"));
        VisitsActivity a = start(VisitsActivity.class);
        type(ShadowDialog.getLatestDialog()::findViewById, "Li", "12345678");
        Device.until(a::isFinishing);
        RecordedRequest request = server.takeRequest();
        assertEquals("/putinetjson/apphu/hu_fangke.php", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("phone=12345678"));
        Intent next = next();
        assertCall(next);
        assertEquals("12345678", next.getStringExtra("visitPhone"));
        server.shutdown();
    }

    @Test
    public void visitDialogChecksNameAndPhone() throws Exception {
        MockWebServer server = Device.server(status("0"));
        VisitsActivity a = start(VisitsActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tip = d.findViewById(R.id.tv_tip);
        String[][] steps = {{"", "12345678", "請輸入姓名"}, {"L", "12345678", "請輸入正確的姓名(長度2至8位)"},
                {"123456789", "12345678", "請輸入正確的姓名(長度2至8位)"}, {"Li", "", "請輸入手機號碼"},
                {"Li", "1234567", "請輸入8位或11位數字"}, {"Li", "1234567890", "請輸入8位或11位數字"},
                {"Li", "123456789012", "請輸入8位或11位數字"}, {"Li", "12345678901", "請輸入正確的手機號碼"}};
        for (String[] s : steps) {
            type(d::findViewById, s[0], s[1]);
            assertEquals(s[2], tip.getText().toString());
            assertTrue(tip.isShown());
        }
        assertEquals(0, server.getRequestCount());
        type(d::findViewById, "12345678", "13800138000");
        Device.until(() -> "登记失败，请重新填写".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("phone=13800138000"));
        assertFalse(a.isFinishing());
        server.shutdown();
    }

    @Test
    public void visitDialogLeaves() throws Exception {
        VisitsActivity a = start(VisitsActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_back).performClick();
        Intent next = next();
        assertEquals(CallTypeActivity2.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("data"));
        assertNotNull(next.getSerializableExtra("bannerData"));
        assertTrue(a.isFinishing());
        VisitsActivity b = start(VisitsActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_colse).performClick();
        assertTrue(b.isFinishing());
    }

    private CallsActivity call() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CallsActivity a = start(CallsActivity.class);
        Device.until(() -> field(CallsActivity.class, "mRtcEngine").get(a) != null);
        return a;
    }

    private static IRtcEngineEventHandler events(CallsActivity a) throws Exception {
        return (IRtcEngineEventHandler) field(CallsActivity.class, "mRtcEventHandler").get(a);
    }

    @Test
    public void callRingsPushesJoinsAndHangsUp() throws Exception {
        HCFPreference.getInstance().setDoorbianhao(RuntimeEnvironment.getApplication(), "D01");
        MockWebServer server = Device.server(PUSHED);
        CallsActivity a = call();
        assertTrue(((MediaPlayer) ring()).isPlaying());
        RecordedRequest request = server.takeRequest();
        assertEquals("/push/jpush_client.php", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("mobile=0101") && body.contains("act=opendoor") && body.contains("name=Li")
                && body.contains("phone=13800138000") && body.contains("door=D01"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_hang_up).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNull(ring());
        server.shutdown();
    }

    @Test
    public void callAnswerLimitLeaveSilenceAndNetError() throws Exception {
        MockWebServer server = Device.server(PUSHED, PUSHED, PUSHED, PUSHED);
        CallsActivity a = call();
        events(a).onUserJoined(5, 0);
        assertNull(ring());
        Device.idleFor(100);
        assertFalse(a.isFinishing());
        assertNull(next());
        Device.idleFor(85);
        assertTrue(a.isFinishing());
        assertEquals("00:09 01:15 10:05 10:30", a.formatTime(9000) + " " + a.formatTime(75000) + " "
                + a.formatTime(605000) + " " + a.formatTime(630000));

        CallsActivity b = call();
        events(b).onUserOffline(5, 0);
        assertTrue(b.isFinishing());
        assertEquals("对方已挂断，通话结束 ", ShadowToast.getTextOfLatestToast());

        CallsActivity c = call();
        shown.get(0).pause().resume();
        Device.idleFor(85);
        assertFalse(c.isFinishing());
        Device.idleFor(5);
        assertTrue(c.isFinishing());
        assertNull(ring());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // the microphone is asked for first; the voice channel is joined once it is granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CallsActivity e = start(CallsActivity.class);
        Device.until(() -> shadowOf(e).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(e).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(field(CallsActivity.class, "mRtcEngine").get(e));
        e.onRequestPermissionsResult(22, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(field(CallsActivity.class, "mRtcEngine").get(e));
        server.shutdown();
        CallsActivity d = start(CallsActivity.class);
        Device.until(() -> d.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(field(CallsActivity.class, "mRtcEngine").get(d));
    }
}
