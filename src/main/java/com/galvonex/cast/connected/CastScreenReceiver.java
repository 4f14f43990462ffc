/*
 * Stops the current mirroring session on HpplayManager when a broadcast arrives. getAction and
 * getFilter give the action string and a matching IntentFilter for registering the receiver.
 */
package com.galvonex.cast.connected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvonex.hpplay.HpplayManager;

/**
 * 收到投屏广播时，停止当前投屏
 */
public class CastScreenReceiver extends BroadcastReceiver {

    /**
     * 投屏广播的 action
     */
    public static String getAction() {
       return "com.galvonex.PROJECTION_BROADCAST";
    }

    public static IntentFilter getFilter() {
        return new IntentFilter(getAction());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so any intent delivered here stops mirroring.
        HpplayManager.getInstance().stopMirror();
    }
}
