package com.galvonex.imsdk.mars.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Android service that hosts the Mars stack; MarsServiceProxy binds it and talks to its
 * MarsServiceStub.
 */
public class MarsServiceNative extends Service {

    private MarsServiceStub stub;

    @Override
    public void onCreate() {
        super.onCreate();
        stub = new MarsServiceStub(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }
}
