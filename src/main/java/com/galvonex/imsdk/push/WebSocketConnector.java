/*
 * Drives a single push WebSocket. Each connect drops any earlier connection, builds a new one and
 * registers a callback that owns a fresh thread pool for that connection. On open, the callback
 * publishes the socket and its pool into fields, and sendMessage posts each outgoing text to that
 * pool, sending only while isOpen reports an open state. Close and failure shut the pool down, so
 * later sends are dropped quietly until another open. Events reach the ConnectListener given to
 * connect.
 */
package com.galvonex.imsdk.push;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.networksdk.okhttp.NetworkConfig;
import com.galvonex.networksdk.network.CommonHeaderInterceptor;
import com.galvonex.networksdk.request.Request;
import com.galvonex.networksdk.ws.IWebSocketConnection;
import com.galvonex.networksdk.ws.WebSocketCallback;
import com.galvonex.networksdk.ws.WebSocketConnection;
import com.galvonex.networksdk.ws.WebSocketRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.WebSocket;

class WebSocketConnector implements PushConnector {
    private WebSocket socket;
    private ExecutorService executor;
    private IWebSocketConnection connection;

    /**
     * Event kinds handed to reportState; onFailure picks TYPE_CLOSE when the socket had opened
     * first and TYPE_FAILED when it never opened.
     */
    private final int TYPE_OPEN = 3;
    private final int TYPE_FAILED = 4;
    private final int TYPE_CLOSE = 5;

    /**
     * Builds the connection with CommonHeaderInterceptor as its only interceptor, an empty second
     * interceptor list and the user agent from NetworkConfig.
     */
    private IWebSocketConnection createConnection(Request<?> request) {

        List<Interceptor> interceptors = new ArrayList<>();

        List<Interceptor> extraInterceptors = new ArrayList<>();

        interceptors.add(new CommonHeaderInterceptor());
        String userAgent = NetworkConfig.getUserAgent();

        return new WebSocketConnection(request, null, interceptors, extraInterceptors, userAgent);
    }


    private void reportState(String dsc, String time, int type, String errorCode) {
        // state reporting is a no-op
    }

    private boolean isOpen() {
        return StringResolver.getConnectState() == 0;
    }

    @Override
    public void connect(final ConnectListener listener) {
        // Tears down any earlier connection first, so the fields hold at most one connection; this
        // runs even when the token check below then skips connecting.
        close();
        String openToken = PushManager2.getInstance().getOpenToken();
        if (TextUtils.isEmpty(openToken)) {
            ImLogger.log("WebSocketConnector", "openToken is empty, skip connect...");
            return;
        }
        // Assigned before the callback is built, so the callback's captured reference matches this
        // connection until a later connect or close replaces it.
        connection = createConnection(new WebSocketRequest());

        // elapsedRealtime is monotonic, so the measured open cost is unaffected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        final String startTimeText = String.valueOf(startTime);
        if (null != connection) {
            connection.connect(new WebSocketCallback() {
                // Each connect gets its own pool, which becomes the shared executor only on open,
                // so sends made before open are dropped.
                private final ExecutorService threadPool = ThreadPoolFactory.newExecutor("WebSocketConnector-%d");
                // A close or failure of a connection that a later connect replaced is not reported.
                private final IWebSocketConnection own = connection;
                // Set on open so that a later failure is reported as the close of an established
                // socket rather than as a failed attempt.
                boolean opened = false;

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    socket = webSocket;
                    executor = threadPool;
                    opened = true;
                    // Milliseconds from connect to open, e.g. a start of 10000 and an open at
                    // 11500 give 1500.
                    int cost = (int) (SystemClock.elapsedRealtime() - startTime);
                    if (null != listener) {
                        listener.onSuccess();
                    }
                    reportState("onOpen success ", startTimeText, TYPE_OPEN, String.valueOf(cost));
                }

                @Override
                public void onClosed(int code, String reason) {
                    ImLogger.log("WebSocketConnector", "onClose: code = " + code + ", reason = " + reason);
                    // Once this connection's pool is shut down, sendMessage sees isShutdown and
                    // drops messages until the next open.
                    if (!threadPool.isShutdown()) {
                        threadPool.shutdown();
                    }
                    if (null != listener && connection == own) {
                        listener.onClosed("code==" + code + "  reason== " + reason);
                    }
                    reportState("reason== " + reason, startTimeText, TYPE_CLOSE, code + "");
                }

                @Override
                public void onFailure(Throwable throwable, Response response) {
                    if (!threadPool.isShutdown()) {
                        threadPool.shutdown();
                    }
                    if (null != listener) {
                        // onError fires for every failure, but onClosed fires only when this
                        // connection is still the current one.
                        listener.onError(throwable.getMessage());
                    }
                    if (null != listener && connection == own) {
                        listener.onClosed(throwable.getMessage());
                    }
                    // A failure that arrives without a response is reported with code 0.
                    int code = response != null ? response.code() : 0;
                    if (opened) {
                        reportState("reason== " + throwable.getMessage(), startTimeText, TYPE_CLOSE, code + "");
                    } else {
                        reportState("onFailed ==" + throwable.getMessage(), startTimeText, TYPE_FAILED, code + "");
                    }
                }

                @Override
                public void onMessage(String text) {
                    ImLogger.log("WebSocketConnector", "onMessage: " + text);
                    if (null != listener) {
                        listener.onMessage(text);
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        try {
            // Exceptions here, including those from fields still null before any connect, are
            // swallowed; finally clears socket and connection either way.
            connection.close();
            executor.shutdown();
        } catch (Exception e) {

        } finally {
            socket = null;
            connection = null;
        }
    }

    @Override
    public void sendMessage(final String message) {
        try {
            // Messages are dropped without notice when no socket has opened yet or when close,
            // onClosed or onFailure has shut the pool down.
            if (executor != null && !executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked on the worker thread when the task runs, not when it is
                            // queued, so a state change in between still prevents the send.
                            if (isOpen()) {
                                socket.send(message);
                            }
                        } catch (Exception e) {
                            ImLogger.log("WebSocketConnector", "sendMsg: Exception = " + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches anything execute throws, so callers of sendMessage never see an exception.
            e.printStackTrace();
        }
    }
}
