/*
 * Maps the same broadcasts as PingReceiver to the same ImLogger calls: the ping action and the
 * time, date and timezone changes call sendPing, and the pong action calls handlePong before
 * startPush. Its log lines use the PingReceiver tag, so they read the same in the log.
 */
package com.galvonex.imsdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.imsdk.push.ImLogger;

public class RemotePingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null intent or action so the equals calls below cannot throw.
        if (intent == null || intent.getAction() == null)
            return;
        if (intent.getAction().equals("com.melvenix.android.push.action.ping")) {
            ImLogger.log("PingReceiver", "ACTION_PING_DELAY");
            ImLogger.sendPing();
        } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            ImLogger.log("PingReceiver", "ACTION_TIME_CHANGED");
            ImLogger.sendPing();
        } else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
            ImLogger.log("PingReceiver", "ACTION_DATE_CHANGED");
            ImLogger.sendPing();
        } else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            ImLogger.log("PingReceiver", "ACTION_TIMEZONE_CHANGED");
            ImLogger.sendPing();
        } else if (intent.getAction().equals("com.melvenix.android.push.action.pong")) {
            ImLogger.log("PingReceiver", "ACTION_PONG_DELAY");
            ImLogger.handlePong();
            ImLogger.startPush();
        }
    }
}
