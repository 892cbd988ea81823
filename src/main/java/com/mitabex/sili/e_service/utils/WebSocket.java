/*
 * Sends one new-order notice over a WebSocket. Each call builds a new client for a fixed server
 * URI and starts connecting. When the socket opens it sends a single JSON message naming both ids.
 * Incoming messages are ignored, and close or error events are only logged.
 */
package com.mitabex.sili.e_service.utils;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 下单后通过websocket通知商家（status 1：新订单）
 */
public class WebSocket {

    public static void connectWebSocket(final String forId, final String uid) {
        URI uri;
        try {
            // The URI is a fixed literal, so the catch branch runs only if that literal is
            // malformed. When it does, nothing is sent.
            uri = new URI("ws://www.service-app.example:3636");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        WebSocketClient mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // Values are joined in as raw text. Example: forId "12" and uid "7" produce
                // {"for_id":"12","from_id":"7","status":"1"}.
                send("{\"for_id\":\"" + forId + "\",\"from_id\":\"" + uid + "\",\"status\":\"1\"}");
            }

            @Override
            public void onMessage(String s) {
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                Log.i("Websocket", "Closed " + s);
            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket", "Error " + e.getMessage());
            }
        };
        // In Java-WebSocket, connect() runs on its own thread and returns at once, so the caller
        // returns before the message is sent.
        mWebSocketClient.connect();
    }
}
