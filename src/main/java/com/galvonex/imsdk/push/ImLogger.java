package com.galvonex.imsdk.push;

import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;

/**
 * Logging and keep-alive of the push connection: it is set up once a session exists, started and
 * stopped with push, pinged on the ping alarm, and opened again when a push start is asked for.
 */
public class ImLogger {

    private static PushConnector connector;
    private static volatile boolean started;
    private static volatile long lastPongTime;

    public static void log(String message) {
        log("yzj-im", message);
    }

    public static void log(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void writeLog(String message) {
        XlogManager.getInstance().writeLog(message);
    }

    public static synchronized void init() {
        if (connector == null) {
            connector = new WebSocketConnector();
        }
        start();
    }

    public static void start() {
        started = true;
        startPush();
    }

    public static synchronized void stop(boolean close) {
        started = false;
        if (close && connector != null) {
            connector.close();
            StringResolver.setConnectState(-1);
        }
    }

    /**
     * Opens the connection when push is started and it is not open yet.
     */
    public static synchronized void startPush() {
        if (!started || connector == null || StringResolver.getConnectState() == 0) {
            return;
        }
        connector.connect(PushManager2.getInstance());
    }

    public static void sendPing() {
        if (StringResolver.getConnectState() != 0) {
            startPush();
            return;
        }
        send("{\"cmd\":\"ping\"}");
    }

    public static void handlePong() {
        lastPongTime = System.currentTimeMillis();
        log("ImLogger", "pong at " + lastPongTime);
    }

    static void send(String message) {
        PushConnector current = connector;
        if (current != null) {
            current.sendMessage(message);
        }
    }
}
