/*
 * Restarts push after a connect-delay broadcast or a system time, date or timezone change, first
 * writing a localized line to ImLogger's log that names which event occurred; any other action
 * returns before logging or restarting.
 */
package com.galvonex.imsdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.imsdk.R;
import com.galvonex.imsdk.push.ImLogger;

public class PushDelayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int resId;

        if (intent == null)
            return;
        // Each check calls equals on the constant, so a null action falls through to the final
        // return.
        if ("com.melvenix.android.push.action.connet_delay".equals(intent.getAction()))
            resId = R.string.server_restart;
        else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()))
            resId = R.string.tips_server;
        else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()))
            resId = R.string.data_change;
        else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()))
            resId = R.string.time_changed;
        else
            return;

        ImLogger.writeLog(ResourceUtils.getString(resId));

        ImLogger.startPush();
    }
}
