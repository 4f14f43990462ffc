/*
 * Wraps an OkHttp WebSocket for one SDK request. The constructor builds a dedicated OkHttpClient
 * with the given interceptors, the shared dispatcher, a DNS strategy and a 30-second ping
 * interval, and converts the SDK request into an OkHttp request once. connect closes any earlier
 * socket, opens a new one with that request and forwards listener events to the WebSocketCallback;
 * close tries a normal close before cancelling. Client and request are built only in the
 * constructor, so every connect reuses them.
 */
package com.galvonex.networksdk.ws;

import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.HostResolver;
import com.galvonex.networksdk.okhttp.OkHttpUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Socket长连接代理类
 */
public class WebSocketConnection implements IWebSocketConnection{

    private OkHttpClient client;
    private WebSocket webSocket;
    /**
     * Built once in the constructor and null if building failed; connect checks it before opening
     * a socket.
     */
    private Request request;

    public WebSocketConnection(com.galvonex.networksdk.request.Request<?> request, final HostResolver hostResolver, List<Interceptor> interceptors, List<Interceptor> networkInterceptors, String baseUrl){

        // Each instance gets its own client from a new builder, while the dispatcher passed in
        // below is shared.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        //配置拦截器，拦截器用户请求处理
        if (interceptors != null && !interceptors.isEmpty()) {
            // Application interceptors see each call once; the network interceptors added below
            // run on the network exchange itself.
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null && !networkInterceptors.isEmpty()) {
            for (Interceptor interceptor : networkInterceptors) {
                clientBuilder.addNetworkInterceptor(interceptor);
            }
        }
        clientBuilder.dispatcher(OkHttpUtil.getDispatcher());
        // A supplied HostResolver decides address lookup; otherwise the shared httpDns from
        // OkHttpUtil is used.
        if (hostResolver != null) {
            //根据hostResolver得主机解析策略，
            clientBuilder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    return hostResolver.lookup(hostname);
                }
            });
        } else {
            clientBuilder.dns(OkHttpUtil.httpDns);
        }
        // Periodic pings keep the long-lived connection active and let OkHttp notice a peer that
        // stops answering, which then surfaces through onFailure.
        clientBuilder.pingInterval(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        try {
            // If building fails, request stays null and connect reports the failure through the callback.
            this.request = OkHttpUtil.buildRequest(request, baseUrl, null);
        } catch (Exception e) {
            Logger.e("[WebSocket]Request创建失败！！！", e.getMessage());
        }
    }

    @Override
    public void connect(final WebSocketCallback callback) {
        if (this.request == null) {
            Logger.e("[WebSocket]Request创建失败，无法创建连接！！！");
            if (callback != null)
                callback.onFailure(new IllegalStateException("WebSocket request could not be built"), null);
            return;
        }
        // Shuts any previous socket first so a reconnect does not leave two connections open; the
        // webSocket field is then replaced with the new one.
        close();

        webSocket = client.newWebSocket(this.request, new WebSocketListener() {
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (callback != null)
                    callback.onClosed(code, reason);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Nothing extra happens while closing; the callback hears only onClosed, never
                // onClosing.
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (callback != null)
                    callback.onFailure(t, response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (callback != null)
                    callback.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are passed on as the UTF-8 decoded payload.
                if (callback != null)
                    callback.onMessage(bytes.utf8());
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (callback != null)
                    callback.onOpen(webSocket, response);
            }
        });
    }

    @Override
    public void close() {
        // Does nothing before the first connect; the field is never cleared, so a later call acts
        // on the same, possibly already closed, socket.
        if (webSocket != null) {
            // 1000 is the normal-closure status code defined by RFC 6455 for WebSocket.
            try {
                // A graceful close is tried first; cancel drops the socket only if close cannot be sent.
                // Exceptions from either call are ignored.
                if (!this.webSocket.close(1000, "byUser"))
                    this.webSocket.cancel();
            } catch (Exception e) {
            }
        }
    }
}
