package com.ixvetec.menjin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** What the tests need of the device: a building server on this machine, and time passing. */
public final class Device {

    private Device() {
    }

    /** A local server answering the given bodies in turn; the app's requests go to it. */
    public static MockWebServer server(String... bodies) throws IOException {
        MockWebServer server = new MockWebServer();
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        server.start();
        System.setProperty(OkGo.BASE_URL_PROPERTY, server.url("/").toString());
        return server;
    }

    /** Runs the main thread until the condition holds (network answers land meanwhile), 5 s at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 5 s");
    }

    /** Lets the device clock run on by the given seconds. */
    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
