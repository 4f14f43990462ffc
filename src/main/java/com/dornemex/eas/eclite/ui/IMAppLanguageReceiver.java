/*
 * Passes the broadcast's "new_language" extra to NetworkManager as its language. A missing extra
 * passes null.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.networksdk.network.NetworkManager;

public class IMAppLanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String newLanguage = intent.getStringExtra("new_language");
        NetworkManager.getInstance().setLanguage(newLanguage);
    }
 }
