package com.galvonex.utils;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.log.XlogUploadManager;

/**
 * The checks the home screen starts each time it is created; nothing else starts them. Each
 * keeps its own gate: the watermark is fetched when TeamPrefs says a check is due, the logs are
 * uploaded once a day on Wi-Fi.
 */
public class AppInitUtils {

    public static void init() {
        WaterMarkUtil.fetchWatermarkInfo();
        XlogUploadManager.getInstance().uploadLogsOnWifi(MelvenixApplication.getContext());
    }
}
