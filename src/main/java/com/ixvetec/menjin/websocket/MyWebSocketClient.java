/*
 * A Java-WebSocket client that connects to a URI given as a string and prints the handshake
 * response headers once the connection opens. Every text message is passed to the listener first.
 * The client then treats "-1" or "-2" as a server request to disconnect. Closing sets the static
 * type flag to false; that flag is shared by all instances.
 */
package com.ixvetec.menjin.websocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class MyWebSocketClient extends WebSocketClient {
    private WebSocketListener listener;
    static MyWebSocketClient client;
    /**
     * Starts true and is only ever set false, by onClose of any instance.
     */
    static boolean type = true;

    /**
     * Throws URISyntaxException when the string is not a valid URI.
     */
    public MyWebSocketClient(String serverUri, WebSocketListener listener) throws URISyntaxException {
        super(new URI(serverUri));
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        System.out.println("握手...");
        //获取握手信息
        Iterator<String> it = handshakedata.iterateHttpFields();
        while (it.hasNext()) {
            String key = it.next();
            System.out.println(key + ":" + handshakedata.getFieldValue(key));
        }

    }

    @Override
    public void onMessage(String message) {
        System.out.println("接收到消息：" + message);
        listener.received(message);
        // "-1" 和 "-2" 表示服务端要求断开
        if (message.equals("-2") || message.equals("-1")) {
            // Calls onClose directly, so this runs close() and clears type. The library may call
            // onClose again once the close completes.
            onClose(1, "1", true);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        close();
        type = false;
        System.out.println("关闭..." + getReadyState());
    }

    @Override
    public void onError(Exception ex) {
        System.out.println("异常" + ex);
    }

    /**
     * Builds a JSON object with status, door and channelName as string values through org.json.
     */
    private static String sendData() {
        Map<String, Object> params = new HashMap<>();
        params.put("status", "4");
        params.put("door", "1");
        params.put("channelName", "YOUR_CHANNEL_NAME");
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString();
    }

    public interface WebSocketListener {
        void received(String message);

        void reconnect();
    }
}
