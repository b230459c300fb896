/*
 * Robolectric tests of start-up and login. A boot broadcast starts LoginActivity two seconds
 * later. A valid login posts the user name and hashed password, stores the session and login
 * flags, creates the base folder and opens home. Empty fields, the answer status codes 2, 3 and 0
 * and a dead server each give their own tip or toast. When a user is already logged in, home opens
 * at once, and Back then shows an admin dialog that checks the stored credentials before it either
 * reopens home or logs out.
 */
package com.ixvetec.menjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.ui.activity.LoginActivity;
import com.ixvetec.menjin.ui.activity.MainActivity;
import com.ixvetec.menjin.util.ConstantApi;
import com.ixvetec.menjin.util.MyReceiver;
import com.ixvetec.menjin.util.SPUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The application and the preference singleton are shared by all helpers and assertions in
     * this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final HCFPreference pref = HCFPreference.getInstance();

    /**
     * Runs before each test; login creates a folder on external storage, which needs these
     * permissions.
     */
    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void bootOpensLoginAfterTwoSeconds() {
        // After one second nothing has started; after the second, LoginActivity has, with
        // FLAG_ACTIVITY_NEW_TASK set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idleFor(1);
        assertNull(shadowOf(app).getNextStartedActivity());
        Device.idleFor(1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MyReceiver receiver = new MyReceiver();
        // formatTime turns milliseconds into mm:ss and drops any part of a second: 1999 ms gives 1
        // s, "00:01"; 119000 ms gives 119 s, 1 min 59 s, "01:59"; 605000 ms gives "10:05"; 754000
        // ms gives "12:34".
        assertEquals("00:01", receiver.formatTime(1999));
        assertEquals("01:59", receiver.formatTime(119000));
        assertEquals("10:05", receiver.formatTime(605000));
        assertEquals("12:34", receiver.formatTime(754000));
    }

    @Test
    public void loginStoresSessionAndOpensHome() throws Exception {
        // A single answer: status 1, plus the login_kaydoo session fields that the app must store
        // and pass on.
        MockWebServer server = Device.server("{\"index_putinet\":{\"status\":\"1\"},\"login_kaydoo\":{\"dltoke\":\"tok\",\"wuyeid\":\"W01\",\"u_id\":\"7\",\"sbbianhao\":\"30\",\"doorbianhao\":\"D01\"}}");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_uername)).setText("demo");
        ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
        // performClick alone is enough here; until() then idles the main thread until the activity
        // finishes after it has opened home.
        activity.findViewById(R.id.tv_login).performClick();
        Device.until(() -> activity.isFinishing());

        RecordedRequest request = server.takeRequest();
        // The path is resolved against the local server's base URL.
        assertEquals("/putinetjson/apphu/kaydoo_hu_login.php", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("userid=demo"));
        // The password goes out as the same hex digest that PartsTest expects of both MD5 helpers
        // for "123456".
        assertTrue(body.contains("pwdapp=e10adc3949ba59abbe56e057f20f883e"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tok", ((LoginData) next.getSerializableExtra("data")).getLogin_kaydoo().getDltoke());
        assertEquals("tok", pref.getToken(activity));
        assertEquals("W01", pref.getWuyeid(activity));
        assertTrue(pref.getIsLogin(activity));
        assertTrue((boolean) SPUtil.get(activity, ConstantApi.IS_LOGIN, false));
        // The base folder exists only if the storage permissions were granted before the test.
        assertTrue(new File(ConstantApi.NEW_BASE_FILE_URL).isDirectory());
        server.shutdown();
    }

    @Test
    public void loginRulesShowTips() throws Exception {
        // The three answers are used in order by the three submissions in the loop below.
        MockWebServer server = Device.server(status(2), status(3), status(0));
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final TextView tip = activity.findViewById(R.id.tv_tip);
        View login = activity.findViewById(R.id.tv_login);
        click(login);
        // With both fields empty, the tip asks for the user name, and no request is sent.
        assertEquals("請輸入用戶名", tip.getText().toString());
        ((EditText) activity.findViewById(R.id.et_uername)).setText("demo");
        // Typing a user name hides the tip again.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        click(login);
        assertEquals("請輸入密碼", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        ((EditText) activity.findViewById(R.id.et_password)).setText("1");
        // Each tap sends one request; the answers with status 2, 3 and 0 must show these tips in
        // this order, and until() waits for each asynchronous answer.
        for (String text : new String[] {"賬號密碼錯誤，請重試!", "不明身份!", "輸入不完整,請重新輸入!"}) {
            click(login);
            Device.until(() -> text.equals(tip.getText().toString()));
        }
        server.shutdown();
        // The server is gone, so this request fails: a net_error toast appears, nothing starts and
        // the activity stays open.
        click(login);
        Device.until(() -> activity.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInOpensHomeAndBackKeyAsksAdmin() {
        // Stored credentials plus the login flag in both HCFPreference and SPUtil make
        // LoginActivity treat the user as logged in.
        pref.setUserName(app, "admin");
        pref.setPassword(app, "pw");
        pref.setIsLogin(app, true);
        SPUtil.put(app, ConstantApi.IS_LOGIN, true);
        LoginActivity activity = launchAndPressBack();
        // The dialog's negative_btn submits; each bad input leaves only a toast (empty user, empty
        // password, wrong user, wrong password) and keeps the user logged in.
        assertEquals("請輸入賬號", submit("", ""));
        assertEquals("請輸入密碼", submit("admin", ""));
        assertEquals("賬號錯誤，請重試!", submit("x", "pw"));
        assertEquals("密碼錯誤，請重試!", submit("admin", "x"));
        assertTrue(pref.getIsLogin(app));
        // positive_btn reopens home and finishes the login screen without checking the fields.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals(MainActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());

        activity = launchAndPressBack();
        // Correct credentials log out: the activity finishes, the dialog is dismissed and both
        // login flags are cleared.
        submit("admin", "pw");
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pref.getIsLogin(app));
        assertFalse((boolean) SPUtil.get(app, ConstantApi.IS_LOGIN, true));
        // logged out now: Back asks nothing
        pressBack(activity);
        // The latest dialog is still the dismissed one, so Back showed no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Same tap-then-idle helper as in HomeTest.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an answer holding only the status, e.g. status(2) gives
     * {"index_putinet":{"status":"2"}}.
     */
    private static String status(int status) {
        return "{\"index_putinet\":{\"status\":\"" + status + "\"}}";
    }

    /**
     * Checks that a logged-in launch opens home at once, and clears that intent so that opened()
     * later sees only new ones. It then presses Back and checks that the admin dialog shows.
     */
    private static LoginActivity launchAndPressBack() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), opened(activity));
        shadowOf(activity).clearNextStartedActivities();
        pressBack(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static void pressBack(Activity activity) {
        // Only the ACTION_DOWN of Back is sent; the idle after it lets any dialog appear before
        // the caller checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened(Activity activity) {
        // Gives the class name of the next started activity; if none was started, this throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String submit(String user, String password) {
        // Fills in the latest dialog, submits it with negative_btn and returns the text of the
        // latest toast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_phone)).setText(user);
        ((EditText) dialog.findViewById(R.id.tv_password)).setText(password);
        dialog.findViewById(R.id.negative_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
