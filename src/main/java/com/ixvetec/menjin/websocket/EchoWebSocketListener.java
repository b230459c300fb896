/*
 * Logs OkHttp WebSocket lifecycle events to standard output and passes the interesting ones to a
 * callback given at construction. Each incoming text frame is forwarded to received, and each
 * connection failure triggers reconnect. Binary frames and close events are only logged. When the
 * server starts closing, the listener answers with a normal close (code 1000) so both sides finish
 * the handshake.
 */
package com.ixvetec.menjin.websocket;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class EchoWebSocketListener extends WebSocketListener {

    /**
     * Must be non-null: onMessage and onFailure call it without a check.
     */
    private disConnectListener listener;

    Gson gson=new Gson();

    public EchoWebSocketListener(disConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        output("WebSocket连接成功: " + response.message());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        output("WebSocket接收到onMessage: " + text);
        listener.received(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        output("onMessage byteString: " + bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        //服务器正在主动取消连接，我们被动清理资源
        webSocket.close(1000, null);
        output("WebSocket连接关闭: " + code + "/" + reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        output("WebSocket连接关闭: " + code + "/" + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // OkHttp may pass a null response here when the failure happened before any reply. The
        // message printed can be "null".
        output("WebSocket连接失败: " + t.getMessage());
        //连接失败后，重新连接
        listener.reconnect();

    }

    private void output(String text) {
        System.out.println(text);
    }

    public interface disConnectListener {
        void received(String text);
        void reconnect();
    }

    /**
     * Puts four string fields into a HashMap and serializes it with Gson, so the key order in the
     * JSON is not fixed. The text passed in is stored as the authCode value.
     */
    private String sendData(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "auth2");
        params.put("msg_id", "1");
        params.put("authCode", json);
        params.put("userId", "111");
        String param = buildRequestParams(params);
        Log.e("TAG", "sendData: " + param);
        return param;
    }

    /**
     * A fresh Gson instance serializes any object. A Map becomes a JSON object holding its
     * entries.
     */
    public static String buildRequestParams(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
