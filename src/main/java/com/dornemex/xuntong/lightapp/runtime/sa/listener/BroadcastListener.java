package com.dornemex.xuntong.lightapp.runtime.sa.listener;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts that reach the web container while an operation waits for them.
 */
public interface BroadcastListener {

    void onReceive(Context context, Intent intent);
}
