/*
 * Starts continuous location updates for a bridge call and sends each fix to the page. handle
 * reads the optional interval and accuracy options. startLocating then builds a LocationConfig on
 * the UI thread and requests continuous location under the "JSContinuousLocation" tag; each fix or
 * error is sent through the same response object. GetLocationOperation stops the listener
 * registered under that tag. The permission and activity-result hooks return fixed values.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionChecker2;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.ContinuousLocationListener;
import com.galvonex.log.Logger;
import com.galvonex.location.LocationLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启地理位置监听
 * int interval : 监听地理位置变化的时间间隔，单位s，不传代表默认监听
 * <p>
 * {"interval" : 10 }
 */

public class StartLocationOperation extends BaseJsOperation implements PermissionChecker2, ActivityResultListener {

    StartLocationOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        JSONObject params = request.getParams();
        // Defaults when no interval is sent: interval 0, high accuracy on, offline off, GPS-only
        // off and defLocType 2.
        int interval = 0;
        boolean enableHighAccuracy = true;
        boolean enableOffline = false;
        boolean onlyGps = false;
        int defLocType = 2;

        // The other options are read only when "interval" is present, so without it they keep
        // their defaults even if sent; getInt throws JSONException out of handle for a non-numeric
        // interval, after the response is already pending.
        if (params != null && params.has("interval")) {
            interval = params.getInt("interval");
            enableHighAccuracy = params.optBoolean("enableHighAccuracy", true);
            enableOffline = params.optBoolean("enableOffline", false);
            defLocType = params.optInt("defLocType", 2);
            onlyGps = params.optBoolean("onlyGps", false);

            Logger.i("StartLocationOperation", "dispose: >>> interval is " + interval
                    + ",defLocType=" + defLocType + ",enableHighAccuracy=" + enableHighAccuracy
                    + ",enableOffline=" + enableOffline);
        }

        // Copied into effectively final locals so the lambda can capture them.
        int finalInterval = interval;
        boolean finalEnableHighAccuracy = enableHighAccuracy;
        boolean finalEnableOffline = enableOffline;
        boolean finalOnlyGps = onlyGps;
        int finalDefLocType = defLocType;
        StartLocationOperation thiz = this;
        runOnUiThread(() -> thiz.startLocating(finalInterval, finalEnableHighAccuracy, finalEnableOffline,
                finalOnlyGps, finalDefLocType, response));
    }

    private void startLocating(int interval, boolean enableHighAccuracy, boolean enableOffline,
                               boolean onlyGps, int defLocType, final JsResponse response) {

        LocationConfig config = new LocationConfig();
        // The interval arrives in seconds and is converted to milliseconds: 10 becomes 10000, and
        // the default 0 stays 0.
        config.setLocatingInterval(interval * 1000);
        // The config takes the inverse flag, so enableHighAccuracy true turns low accuracy off.
        config.setEnableLowAccuracy(!enableHighAccuracy);
        config.setEnableOffline(enableOffline);
        config.setOnlyGps(onlyGps);
        config.setThirdLocType(defLocType);
        config.setCheckGlobalLocPerm(false);

        LocationLog.getInstance().requestContinuousLocation("JSContinuousLocation",
                config,
                new ContinuousLocationListener() {
                    @Override
                    public void onReceivedContinuousLocation(int requestCode, LocationConfig config, YZJLocation yzjLocation) {
                        try {
                            // Each fix is sent as it arrives on the same response, with
                            // !enableOffline passed to the converter.
                            JSONObject lastLocation = YZJLocation.kdLocationToJson(yzjLocation, !enableOffline);
                            response.setData(lastLocation);
                            response.sendResult();
                        } catch (JSONException e) {
                            response.setSuccess(false);
                            response.setError(ResourceUtils.getString(R.string.js_bridge_11));
                            response.sendResult();
                        }
                    }

                    @Override
                    public void onError(int requestCode, LocationConfig config, int errorCode, String errMsg) {
                        response.setSuccess(false);
                        response.setError(ResourceUtils.getString(R.string.js_bridge_11));
                        response.sendResult();
                    }
                });
    }

    @Override
    public String[] getPermissions() {
        // Declares the location permissions this operation needs.
        return PermissionConstants.LOCATION_PERMISSIONS;
    }

    @Override
    public boolean hasPermissions(String[] permissions) {
        // Reports the permissions as not granted for any input.
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }
}
