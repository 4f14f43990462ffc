package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the Lebo casting SDK's service manager (vendor SDK, not served). No casting receiver
 * can be reached here: a search ends, on the main thread, with an empty device list, and a PIN
 * code finds no receiver (result 0).
 */
public class LelinkServiceManager implements ILelinkServiceManager {
    private static final int BROWSE_SUCCESS = 1;
    private static final int PIN_NOT_FOUND = 0;
    private static LelinkServiceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBrowseListener browseListener;
    private LelinkSetting setting;

    public static synchronized ILelinkServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkServiceManager();
        }
        return instance;
    }

    @Override
    public void setOption(int option, Object... values) {
    }

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public void setLelinkSetting(LelinkSetting setting) {
        this.setting = setting;
    }

    @Override
    public void setOnBrowseListener(IBrowseListener listener) {
        browseListener = listener;
    }

    @Override
    public void browse(int type) {
        handler.post(() -> {
            if (browseListener != null) {
                browseListener.onBrowse(BROWSE_SUCCESS, new ArrayList<>());
            }
        });
    }

    @Override
    public void stopBrowse() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void addPinCodeServiceInfo(String pinCode, IPinCodeListener listener) {
        handler.post(() -> {
            if (listener != null) {
                listener.onParceResult(PIN_NOT_FOUND, null);
            }
        });
    }
}
