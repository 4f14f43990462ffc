package com.galvonex.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.galvonex.config.EnvConfig;
import com.galvonex.utils.DeviceIdManager;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;
import ly.count.android.sdk.DeviceId;

/**
 * Starts Countly usage statistics. The server and the app key are settings of the installation
 * (manifest meta-data {@code countly_server_url} and {@code countly_app_key}); while either is
 * unset, Countly stays off and the events that AnalyticsUtils records are dropped.
 */
public final class CountlyHelper {

    private CountlyHelper() {
    }

    public static void initCountly(Application application) {
        String serverUrl = EnvConfig.metaValue("countly_server_url");
        String appKey = EnvConfig.metaValue("countly_app_key");
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(appKey) || Countly.sharedInstance().isInitialized()) {
            return;
        }
        Countly.sharedInstance().init(new CountlyConfig(application, appKey, serverUrl));
    }

    /**
     * Reports under the app's own device id once it is known (after start-up checks).
     */
    public static void syncDeviceId() {
        Countly countly = Countly.sharedInstance();
        if (!countly.isInitialized()) {
            return;
        }
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            countly.changeDeviceIdWithoutMerge(DeviceId.Type.DEVELOPER_SUPPLIED, deviceId);
        }
    }
}
