/*
 * Robolectric tests of the network parts. MyWebSocketClient runs against a local Java-WebSocket
 * server, and EchoWebSocketListener runs on an OkHttp websocket served by MockWebServer.
 * NetBroadcastReceiver reports connectivity changes, and GetNet is checked on expired-token
 * answers, reuse and failures. Callbacks on socket threads record events in one shared blocking
 * queue, which the tests poll with five-second timeouts, so a missing event fails as null instead
 * of hanging.
 */
package com.ixvetec.menjin;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixvetec.menjin.ui.activity.NetBroadcastReceiver;
import com.ixvetec.menjin.util.GetNet;
import com.ixvetec.menjin.websocket.EchoWebSocketListener;
import com.ixvetec.menjin.websocket.MyWebSocketClient;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    /**
     * The queue is thread-safe because server and client callbacks add to it from their own
     * threads; poll returns null on timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Test
    public void webSocketClientPassesMessagesAndClosesOnMinusOne() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then supplies to the client.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            // Greets each client that connects with "hello".
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.send("hello");
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                // Records that the server saw the connection end.
                events.add("closed");
            }

            public void onMessage(WebSocket conn, String message) {
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
                // Marks that the server is listening; the test waits for this before it connects.
                events.add("started");
            }
        };
        server.start();
        assertEquals("started", events.poll(5, SECONDS));
        MyWebSocketClient client = new MyWebSocketClient("ws://127.0.0.1:" + server.getPort(),
                new MyWebSocketClient.WebSocketListener() {
                    public void received(String message) {
                        events.add(message);
                    }

                    public void reconnect() {
                    }
                });
        // connectBlocking waits up to five seconds for the handshake and returns whether it
        // succeeded.
        assertTrue(client.connectBlocking(5, SECONDS));
        assertEquals("hello", events.poll(5, SECONDS));
        // "-1" still reaches the listener, and after that the connection is closed, which the
        // server reports as "closed".
        server.broadcast("-1");
        assertEquals("-1", events.poll(5, SECONDS));
        assertEquals("closed", events.poll(5, SECONDS));
        server.stop();
    }

    @Test
    public void echoListenerPassesTextAndReconnectsOnFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first answer upgrades to a websocket, then sends one binary frame and the text "hi";
        // the first event must be "hi", so the binary frame yields no event.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new okhttp3.WebSocketListener() {
            public void onOpen(okhttp3.WebSocket socket, Response response) {
                socket.send(ByteString.of((byte) 1));
                socket.send("hi");
            }
        }));
        // A plain answer with no upgrade, so the second handshake fails.
        server.enqueue(new MockResponse());
        EchoWebSocketListener echo = new EchoWebSocketListener(new EchoWebSocketListener.disConnectListener() {
            public void received(String text) {
                events.add(text);
            }

            public void reconnect() {
                events.add("reconnect");
            }
        });
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(server.url("/")).build();
        client.newWebSocket(request, echo);
        assertEquals("hi", events.poll(5, SECONDS));
        // the second answer is no websocket upgrade
        client.newWebSocket(request, echo);
        assertEquals("reconnect", events.poll(5, SECONDS));
        server.shutdown();
    }

    @Test
    public void netReceiverReportsConnectivity() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> seen = new ArrayList<>();
        NetBroadcastReceiver receiver = new NetBroadcastReceiver();
        // Each value the listener reports is appended, so their order can be checked.
        receiver.setNetConnectedListener(seen::add);
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile starts with no network info, so only the wifi entry changes across the first two
        // broadcasts.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        send(cm, ConnectivityManager.TYPE_WIFI, true);
        send(cm, ConnectivityManager.TYPE_WIFI, false);
        send(cm, ConnectivityManager.TYPE_MOBILE, true);
        // The wifi up, wifi down and mobile up broadcasts yield true, false and true.
        assertEquals(Arrays.asList(true, false, true), seen);
    }

    private static void send(ShadowConnectivityManager cm, int type, boolean connected) {
        // Sets the type's info with subtype 0, available, and connected or disconnected as
        // requested. It then broadcasts CONNECTIVITY_ACTION and idles, so the receiver has run
        // before this returns.
        cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getNetDropsExpiredTokenAndSortsAnswers() throws Exception {
        // Both answers come from this server even though DOOR names another host, as the two
        // takeRequest calls below show. The first answer carries the expired-token message and the
        // second carries status 1.
        MockWebServer server = Device.server("{\"msg\":\"令牌失效\"}", "{\"status\":\"1\"}");
        List<String> got = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        GetNet net = net(got);
        net.getRequestJsonData(DOOR, Collections.singletonMap("door", "1"));
        // This idle runs any work the request posted at once, before the loop waits for the
        // answer.
        main.idle();
        // wait until the answer is posted to the main thread, then run it
        for (int i = 0; i < 250 && main.isIdle(); i++) {
            Thread.sleep(20);
        }
        main.idle();
        // The expired-token answer reached none of the callbacks.
        assertEquals(Collections.emptyList(), got);
        // the same GetNet takes the next request
        net.getRequestJsonData(DOOR, Collections.singletonMap("door", "2"));
        Device.until(() -> !got.isEmpty());
        // The "d:" prefix shows the answer came through parseData.
        assertEquals("d:{\"status\":\"1\"}", got.get(0));
        // The first recorded request is the door=1 call; the second body is exactly door=2,
        // form-encoded.
        server.takeRequest();
        assertEquals("door=2", server.takeRequest().getBody().readUtf8());
        server.shutdown();
        // another endpoint is handed no cached answer of this one
        net.getRequestJsonData("https://203.0.113.10/lock.php", Collections.singletonMap("door", "2"));
        Device.until(() -> got.size() == 2);
        // With the server gone, the call ends in parseErrorData with null rather than a "c:"
        // cached answer from DOOR.
        assertEquals("e:null", got.get(1));
    }

    private static final String DOOR = "https://203.0.113.10/door.php";

    /**
     * Tags each callback's data with d:, c: or e:, so that both the kind and the order of the
     * results show in one list; startLoading is ignored.
     */
    private static GetNet net(List<String> got) {
        GetNet net = new GetNet(RuntimeEnvironment.getApplication());
        net.setRequestListener(new GetNet.RequestListener() {
            public void parseData(String data) {
                got.add("d:" + data);
            }

            public void parseCacheData(String data) {
                got.add("c:" + data);
            }

            public void parseErrorData(String data) {
                got.add("e:" + data);
            }

            public void startLoading() {
            }
        });
        return net;
    }
}
