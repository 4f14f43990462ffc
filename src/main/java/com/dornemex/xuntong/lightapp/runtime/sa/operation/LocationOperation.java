/*
 * Gets one location fix for a web page. handle reads three optional flags: enableHighAccuracy
 * (default true), enableOffline (default false) and maprestVerify (default true). It then builds a
 * PoiLocationSearch on the UI thread, and its listener answers the pending response. A POI result
 * or a plain location is turned into JSON by replyLocation. Empty results, search errors, location
 * errors and JSON failures all fail with js_bridge_11. The class declares the location permissions
 * as its requirement and consumes no activity results.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionChecker2;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.checkin.location.LocationSearchListener;
import com.galvonex.checkin.location.PoiLocationSearch;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationOperation extends BaseJsOperation implements PermissionChecker2, ActivityResultListener {

    private static final String TAG = "aj";

    /**
     * Package-private, so only code in this package can construct it.
     */
    LocationOperation(Activity activity) {
        super(activity);
    }

    /**
     * A new fetcher is created for each request and asked for a single fix. The final setOptions
     * argument is always false.
     */
    private void requestLocation(final JsResponse resp, final boolean enableOffline, boolean enableHighAccuracy, boolean maprestVerify) {
        PoiLocationSearch mLocationFetcher = new PoiLocationSearch(mActivity, new LocationSearchListener() {
            @Override
            public void onPoiResults(int fixType, List<YZJLocation> locations, int errCode) {
                // The two result callbacks return without answering when the activity is
                // finishing; the two error callbacks answer regardless.
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return;
                }
                if (locations != null && !locations.isEmpty()) {
                    // Only the first POI is reported. The convert flag is the inverse of
                    // enableOffline, so with the default enableOffline=false the location is
                    // converted.
                    replyLocation(locations.get(0), resp, !enableOffline);
                } else {
                    resp.setSuccess(false);
                    resp.setError(ResourceUtils.getString(R.string.js_bridge_11));
                    resp.sendResult();
                }
            }

            @Override
            public void onLocationResult(YZJLocation location, int errCode) {
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return;
                }
                replyLocation(location, resp, !enableOffline);
            }

            @Override
            public void onSearchError(int requestCode, String msg, int errCode) {
                resp.setSuccess(false);
                resp.setError(ResourceUtils.getString(R.string.js_bridge_11));
                resp.sendResult();
            }

            @Override
            public void onLocationError(int errCode, String msg, int requestCode) {
                resp.setSuccess(false);
                resp.setError(ResourceUtils.getString(R.string.js_bridge_11));
                resp.sendResult();
            }
        }, 500);
        mLocationFetcher.setOptions(enableHighAccuracy, enableOffline, maprestVerify, false).requestOnceLocation();
    }

    /**
     * A null location, or a JSONException while building the JSON, falls through to the
     * js_bridge_11 failure.
     */
    private void replyLocation(YZJLocation location, JsResponse resp, boolean convert) {
        if (location != null) {
            try {
                JSONObject data = YZJLocation.kdLocationToJson(location, convert);
                resp.setData(data);
                resp.sendResult();
                return;
            } catch (JSONException ignored) {
            }
        }
        resp.setSuccess(false);
        resp.setError(ResourceUtils.getString(R.string.js_bridge_11));
        resp.sendResult();
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse resp) throws Exception {
        resp.setPending(true);
        final JSONObject params = request.getParams();
        boolean enableHighAccu;
        boolean enableOffline;
        boolean maprestVerify;
        if (params != null) {
            // Keys that are absent take the same defaults as a null params object below.
            enableHighAccu = params.optBoolean("enableHighAccuracy", true);
            enableOffline = params.optBoolean("enableOffline", false);
            maprestVerify = params.optBoolean("maprestVerify", true);
            Logger.i(TAG, "dispose: >>>  enableHighAccuracy =" + enableHighAccu + ",enableOffline =" + enableOffline);
        } else {
            enableHighAccu = true;
            enableOffline = false;
            maprestVerify = true;
        }
        // The flags are assigned exactly once in each branch, which makes them effectively final
        // and lets the lambda capture them.
        runOnUiThread(() -> LocationOperation.this.requestLocation(resp, enableOffline, enableHighAccu, maprestVerify));
    }

    @Override
    public String[] getPermissions() {
        return PermissionConstants.LOCATION_PERMISSIONS;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request code, leaving results unconsumed.
        return false;
    }

    @Override
    public boolean hasPermissions(String[] offialPermission) {
        // Returns false for any array passed in.
        return false;
    }
}
