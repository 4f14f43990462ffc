/*
 * Pairs a broadcast receiver with an intent filter. Both are fixed in the constructor and exposed
 * through getters, and nothing here registers them.
 */
package com.galvonex.cast.home;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class ReceiverRegistry {
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    public ReceiverRegistry(BroadcastReceiver receiver, IntentFilter filter) {
        this.receiver = receiver;
        this.filter = filter;
    }

    public IntentFilter getIntentFilter() {
        return filter;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }
}
