/*
 * Opens the map location picker for a JS call and returns the chosen location as JSON. handle
 * answers a call without params right away; otherwise it reads the coordinates and the isLocation
 * and isFullMap flags, marks the response pending and starts the picker. onActivityResult converts
 * the returned YZJLocation with kdLocationToJson. The class also declares the location permissions
 * through PermissionChecker2.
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
import com.galvonex.location.data.YZJLocation;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.ui.activity.SelectLocationActivityV2;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocationOperation extends BaseJsOperation implements PermissionChecker2, ActivityResultListener {

    public SelectLocationOperation(Activity activity) {
        super(activity);
    }

    private void handleLocationResult(int resultCode, Intent data) {
        final YZJLocation result = (YZJLocation) data.getSerializableExtra("location");
        if (result != null) {
            try {
                final JSONObject json = YZJLocation.kdLocationToJson(result);
                response.setData(json);
                response.setSuccess(true);
                response.sendResult();
                // Returns early so the success result is not sent a second time by the sendResult
                // at the end.
                return;
            } catch (JSONException e) {
                response.fail(e.getMessage());
            }
        } else {
            // A result without a "location" extra is handled as a cancel.
            response.fail(ResourceUtils.getString(R.string.user_cancel));
        }
        response.sendResult();
    }

    @Override
    public void handle(BridgeRequest bridgeRequest, JsResponse jsResponse) throws Exception {
        final JSONObject json = bridgeRequest.getParams();
        // A call without params is answered as failed at once and is never marked pending.
        if (json == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        jsResponse.setPending(true);
        // optDouble gives NaN for a missing key, so absent coordinates reach the location as NaN.
        double latitude = json.optDouble("latitude");
        double longitude = json.optDouble("longitude");
        boolean isLocate = json.optBoolean("isLocation");
        boolean fullScreen = json.optBoolean("isFullMap");
        YZJLocation location = new YZJLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        final Intent intent;
        // With isLocation set the picker receives no location; otherwise it receives the given
        // coordinates.
        if (isLocate) {
            intent = SelectLocationActivityV2.createIntent(mActivity, null, fullScreen);
        } else {
            intent = SelectLocationActivityV2.createIntent(mActivity, location, fullScreen);
        }
        mActivity.startActivityForResult(intent, RequestCodes.requestCodeSelectLocation);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result fails with the cancel string, whatever the request code. An OK result
        // with another code or null data is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodes.requestCodeSelectLocation && data != null) {
                handleLocationResult(resultCode, data);
            }
        } else {
            response.fail(ResourceUtils.getString(R.string.user_cancel));
            response.sendResult();
        }
        return false;
    }

    @Override
    public boolean hasPermissions(String[] permissions) {
        // Reports the permissions as not held for any input.
        return false;
    }

    @Override
    public String[] getPermissions() {
        return PermissionConstants.LOCATION_PERMISSIONS;
    }
}
