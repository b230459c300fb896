/*
 * Robolectric tests of the home screen. The activity is built over a stored session and sends a
 * banner request that carries the session's wuyeid, token and uid. Both call buttons open nothing
 * until the banner answer has been loaded, and after that each opens its own call flow with the
 * banner passed along. When the network fails, the screen shows the net_error toast and the keypad
 * button stays inert.
 */
package com.ixvetec.menjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixvetec.menjin.bean.BannerData;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.ui.activity.CallTypeActivity;
import com.ixvetec.menjin.ui.activity.CallTypeActivity2;
import com.ixvetec.menjin.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The banner answer: an apptest object with resulet "1", one inner image and a one-item banner
     * list, which the first test reads back out of the started intents.
     */
    static final String BANNER = "{\"apptest\":{\"resulet\":\"1\",\"nei_img_0\":\"n.png\",\"banner\":[\"b.png\"]}}";

    /**
     * Writes wuyeid, token and uid into the HCFPreference singleton on the shared application,
     * then returns that application to build the Intent with; the first test then finds these
     * three values in the request body.
     */
    static Context session() {
        Context c = RuntimeEnvironment.getApplication();
        HCFPreference.getInstance().setWuyeid(c, "W01");
        HCFPreference.getInstance().setToken(c, "tok");
        HCFPreference.getInstance().setUid(c, "7");
        return c;
    }

    /** A tap; ButterKnife takes the next tap only after the main thread has run on. */
    static void click(View v) {
        v.performClick();
        // Idling runs the work the tap posted, so a later tap is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeLoadsBannerThenOpensBothCallFlows() throws Exception {
        // No answer is queued yet, so the app's first banner request waits on the server until
        // BANNER is enqueued below.
        MockWebServer server = Device.server();
        LoginData login = new LoginData();
        // The LoginData instance goes in as the "data" extra; the keypad intent must later hand on
        // this very object (assertSame).
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(session(), MainActivity.class).putExtra("data", login)).setup().get();
        click(home.findViewById(R.id.tv_call_dialog));
        // A tap before the banner answer has arrived starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // takeRequest blocks until the app's request has arrived; its form body holds the three
        // session fields.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("wuyeid=W01") && body.contains("dltoke=tok") && body.contains("u_id=7"));
        server.enqueue(new MockResponse().setBody(BANNER));
        // The banner answer arrives on another thread, so the test keeps tapping until a tap opens
        // something; peek leaves that intent queued for the get below.
        Device.until(() -> {
            click(home.findViewById(R.id.tv_call_dialog));
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        Intent dialogFlow = shadowOf(home).getNextStartedActivity();
        assertEquals(CallTypeActivity2.class.getName(), dialogFlow.getComponent().getClassName());
        assertEquals("n.png", ((BannerData) dialogFlow.getSerializableExtra("bannerData")).getApptest().getNei_img_0());
        // The keypad flow opens straight away, since the banner is already loaded.
        click(home.findViewById(R.id.tv_call_keypad));
        Intent keypad = shadowOf(home).getNextStartedActivity();
        assertEquals(CallTypeActivity.class.getName(), keypad.getComponent().getClassName());
        assertSame(login, keypad.getSerializableExtra("data"));
        assertEquals("b.png", ((BannerData) keypad.getSerializableExtra("bannerData")).getApptest().getBanner().get(0));
        server.shutdown();
    }

    @Test
    public void homeNetworkErrorToasts() throws Exception {
        // Starting and then stopping a server leaves the base URL pointing at a port that no
        // longer answers, so the banner request fails.
        Device.server().shutdown();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits for the net_error toast because the failure reaches the main thread
        // asynchronously.
        Device.until(() -> home.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        click(home.findViewById(R.id.tv_call_keypad));
        // With no banner loaded, the keypad button still opens nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
