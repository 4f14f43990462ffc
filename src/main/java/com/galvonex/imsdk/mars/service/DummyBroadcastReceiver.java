package com.galvonex.imsdk.mars.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the Mars service's request to reconnect on to the IM client, with its code (1 or 2).
 */
public class DummyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent tryConnect = new Intent("com.galvonex.imsdk.mars.service.DummyIntentService.please_try_connect_im");
        tryConnect.setPackage(context.getPackageName());
        tryConnect.putExtra("code", intent.getIntExtra("code", -1));
        context.sendBroadcast(tryConnect);
    }
}
