/*
 * Opens CallTypeActivity or CallTypeActivity2 with the same LoginData and parsed BannerData
 * extras, drives the key pad or the number dialog, and checks the lookup request, the toast or
 * hint for each status and the next started activity. Each test answers lookups from its own
 * MockWebServer with status bodies and shuts it down to reach the network error; every opened
 * controller is destroyed after each test.
 */
package com.ixvetec.menjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvetec.menjin.bean.BannerData;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.ui.activity.CallTypeActivity;
import com.ixvetec.menjin.ui.activity.CallTypeActivity2;
import com.ixvetec.menjin.ui.activity.MainActivity;
import com.ixvetec.menjin.ui.activity.VisitActivity;
import com.ixvetec.menjin.ui.activity.VisitsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {

    /**
     * The same instances must come back from the next activity's extras, which assertSame checks.
     */
    private final BannerData banner = new Gson().fromJson(HomeTest.BANNER, BannerData.class);
    private final LoginData login = new LoginData();

    /**
     * Collects every controller open creates, so destroy can tear them down after each test or
     * mid-test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(HomeTest.session(), screen)
                .putExtra("data", login).putExtra("bannerData", banner)).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void destroy() {
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
        opened.clear();
    }

    /** Taps the digit keys ('0' is position 10); chars below '0' are positions: '\16' delete, '\15' call. */
    private static void keys(View root, String digits) {
        RecyclerView pad = root.findViewById(R.id.recycler_view);
        for (char c : digits.toCharArray()) {
            // '1' to '9' map to 0 to 8, '0' to 10, and a char below '0' is its own code, so '\15'
            // is 13, call, and '\16' is 14, delete; "12034\16\15" taps 0, 1, 10, 2, 3, 14, 13.
            HomeTest.click(pad.findViewHolderForAdapterPosition(c == '0' ? 10 : c < '0' ? c : c - '1').itemView);
        }
    }

    private static void toast(String text) throws Exception {
        // Waits for the newest toast to carry this text; earlier toasts are not looked at.
        Device.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String status(String s) {
        return "{\"hu_putinet\":{\"status\":\"" + s + "\"}}";
    }

    @Test
    public void keypadLooksUpResidentAndOpensVisit() throws Exception {
        MockWebServer server = Device.server(status("1"));
        CallTypeActivity pad = open(CallTypeActivity.class);
        RecyclerView keyboard = pad.findViewById(R.id.recycler_view);
        // Pairs a position with the drawable its key must be created from: plain key, call and
        // delete.
        int[][] faces = {{0, R.drawable.key_bg}, {13, R.drawable.key_call}, {14, R.drawable.key_delete}};
        String[] words = {"1", "呼叫", "刪除"};
        for (int i = 0; i < faces.length; i++) {
            TextView key = keyboard.findViewHolderForAdapterPosition(faces[i][0]).itemView.findViewById(R.id.tv_key);
            assertEquals(words[i], key.getText().toString());
            assertEquals(faces[i][1], shadowOf(key.getBackground()).getCreatedFromResId());
        }
        HomeTest.click(pad.findViewById(R.id.home_call));
        // Types 12034, deletes the 4 and calls, so the request must carry number=1203.
        keys(pad.getWindow().getDecorView(), "12034\16\15");
        Device.until(pad::isFinishing);

        RecordedRequest request = server.takeRequest();
        assertEquals("/putinetjson/apphu/hu_hujiao.php", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("number=1203"));
        Intent next = shadowOf(pad).getNextStartedActivity();
        assertEquals(VisitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1203", next.getStringExtra("phone"));
        // With home_call tapped the visit gets type 2; keypadStatusBranchesAndNetworkError gets 1
        // after home_call then phone_call.
        assertEquals(2, next.getIntExtra("type", 0));
        assertSame(login, next.getSerializableExtra("data"));
        assertSame(banner, next.getSerializableExtra("bannerData"));
        server.shutdown();
    }

    @Test
    public void keypadStatusBranchesAndNetworkError() throws Exception {
        // One status per call press, in this order; none of them starts a visit.
        MockWebServer server = Device.server(status("2"), status("3"), status("0"));
        CallTypeActivity pad = open(CallTypeActivity.class);
        View root = pad.getWindow().getDecorView();
        EditText number = pad.findViewById(R.id.number);
        keys(root, "1203\15");
        toast("用户名或密码不正确!");
        // Call alone sends again with whatever the field holds.
        keys(root, "\15");
        toast("身份不明");
        keys(root, "\15");
        toast("住户不存在或住户不在此单元");
        // Status 0 also clears the number and puts its message in the hint.
        Device.until(() -> number.getText().length() == 0);
        assertEquals("住户不存在或住户不在此单元", number.getHint().toString());
        server.shutdown();
        // With the server down the request fails: net_error toast and no started activity.
        keys(root, "1203\15");
        toast(pad.getString(R.string.net_error));
        assertNull(shadowOf(pad).getNextStartedActivity());

        server = Device.server(status("1"));
        HomeTest.click(pad.findViewById(R.id.home_call));
        HomeTest.click(pad.findViewById(R.id.phone_call));
        keys(root, "\15");
        Device.until(pad::isFinishing);
        assertEquals(1, shadowOf(pad).getNextStartedActivity().getIntExtra("type", 0));
        server.shutdown();
    }

    @Test
    public void keypadBackGoesHomeAndIdleCloses() throws Exception {
        CallTypeActivity pad = open(CallTypeActivity.class);
        // Only the down event is sent, and the pad is already finishing with MainActivity started
        // right after it.
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pad.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());

        // Tears down the first pad so only the idle one is open while time passes.
        destroy();
        CallTypeActivity idle = open(CallTypeActivity.class);
        // the idle check runs on a java.util.Timer against the real clock
        Thread.sleep(14000);
        Device.until(idle::isFinishing);
    }

    @Test
    public void dialogLooksUpResidentAndOpensVisits() throws Exception {
        MockWebServer server = Device.server(status("1"));
        CallTypeActivity2 screen = open(CallTypeActivity2.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The number dialog opens by itself with the screen; keys are tapped in the dialog's
        // window.
        Device.until(dialog::isShowing);
        keys(dialog.getWindow().getDecorView(), "1203");
        HomeTest.click(dialog.findViewById(R.id.ll_sure));
        Device.until(screen::isFinishing);

        assertTrue(server.takeRequest().getBody().readUtf8().contains("number=1203"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VisitsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1203", next.getStringExtra("phone"));
        assertSame(login, next.getSerializableExtra("data"));
        assertSame(banner, next.getSerializableExtra("bannerData"));
        server.shutdown();
    }

    @Test
    public void dialogPassesOnly4Or8Or11DigitsShowsEachAnswerAndCloses() throws Exception {
        MockWebServer server = Device.server(status("2"), status("3"), status("0"));
        CallTypeActivity2 screen = open(CallTypeActivity2.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Device.until(dialog::isShowing);
        View root = dialog.getWindow().getDecorView();
        View sure = dialog.findViewById(R.id.ll_sure);
        TextView tip = dialog.findViewById(R.id.tv_tip);
        // Lengths as the test drives them: empty shows a prompt; five digits hide the tip while
        // typing but are refused; iv_cancel leaves four, sent for status 2; adding 1234 makes
        // eight (3), 123 eleven (0), and one more twelve, refused.
        HomeTest.click(sure);
        assertEquals("輸入房間號或手機號碼", tip.getText().toString());
        keys(root, "12345");
        assertEquals(View.GONE, tip.getVisibility());
        HomeTest.click(sure);
        assertEquals("您輸入的號碼不正確", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        HomeTest.click(dialog.findViewById(R.id.iv_cancel));
        HomeTest.click(sure);
        toast("用户名或密码不正确!");
        keys(root, "1234");
        HomeTest.click(sure);
        toast("身份不明");
        keys(root, "123");
        HomeTest.click(sure);
        toast("住户不存在或住户不在此单元");
        keys(root, "1");
        HomeTest.click(sure);
        assertEquals("您輸入的號碼不正確", tip.getText().toString());
        // Only the three accepted lengths reached the server.
        assertEquals(3, server.getRequestCount());
        server.shutdown();
        // Back to eleven digits, sent to the stopped server for the net_error toast.
        HomeTest.click(dialog.findViewById(R.id.iv_cancel));
        HomeTest.click(sure);
        toast(screen.getString(R.string.net_error));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // iv_colse finishes the screen at once.
        HomeTest.click(dialog.findViewById(R.id.iv_colse));
        assertTrue(screen.isFinishing());
    }
}
