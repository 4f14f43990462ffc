package com.galvonex.downloadsdk;

import android.content.Context;

import com.galvonex.app.context.AppContextHolder;

/**
 * Entry of the download helpers: gives them the application they run in.
 */
public final class DownloadSdk {
    private static final DownloadSdk INSTANCE = new DownloadSdk();

    private DownloadSdk() {
    }

    public static DownloadSdk getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return AppContextHolder.getApplication();
    }
}
