/*
 * Handles a broadcast by writing one debug log line saying a shortcut was created, and does
 * nothing else.
 */
package com.galvonex.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.log.Logger;

public class DAttendShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("DAttendReceiver", "on short cut created");
    }
}
