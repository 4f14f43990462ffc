package com.galvonex.imsdk.mars.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.galvonex.imsdk.mars.remote.MarsTaskCallback;

/**
 * Handles command 10, which is no network task: it ends at once, with no response.
 */
public class ExtraCmdHandler {

    public void handle(MarsTaskCallback callback, Bundle options) {
        if (callback == null) {
            return;
        }
        try {
            callback.onTaskEnd(-1, 0, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
