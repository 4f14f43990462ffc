/*
 * Turns push alarm broadcasts and system clock changes into ping and reconnect calls on ImLogger.
 * The ping action and the time, date and timezone change actions each trigger sendPing. The pong
 * action runs handlePong and then startPush, in that order. Any other action is ignored.
 */
package com.galvonex.imsdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.imsdk.push.ImLogger;

public class PingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards the equals calls below, which are made on the action itself.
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
