/*
 * Opens a map screen for choosing a check-in point and returns the chosen place to the JS caller.
 * handle copies the optional navTitle, btnTitle and offset parameters into a Bundle, marks the
 * response pending and starts the map with REQUEST_SET_CHECK_POINT. onActivityResult reads the
 * serialized CheckPointInfo from the result extras and answers with its position name, address and
 * coordinates. Any other outcome, including a closed screen with no data, is answered as a failure
 * with null data.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.checkin.domain.CheckPointInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPointSetOperation extends BaseJsOperation implements ActivityResultListener {
    public CheckPointSetOperation(Activity activity, Object... extensions) {
        super(activity, extensions);
    }

    @Override

    public void handle(BridgeRequest request, final JsResponse resp) throws Exception {
        JSONObject params = request.getParams();
        resp.setPending(true);
        // When params is null these defaults are used: empty titles and offset 0, and the map
        // still opens.
        String navTile = "";
        String btnTile = "";
        int offset = 0;// 校正值
        if (params != null) {
            navTile = params.optString("navTitle");
            btnTile = params.optString("btnTitle");
            offset = params.optInt("offset");
        }
        Bundle bundle = new Bundle();
        bundle.putString("navTitle", navTile);
        bundle.putString("btnTitle", btnTile);
        bundle.putInt("offset", offset);
        bundle.putInt("from_operation", 1);// 1表示是从轻应用
        ActivityIntentTools.openCheckPointMap(mActivity, bundle, "fromAdd", null, RequestCodes.REQUEST_SET_CHECK_POINT);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.REQUEST_SET_CHECK_POINT && data != null && data.hasExtra("setcheckpointinfokey")) {
            // hasExtra guarantees that the key exists, but the stored value can still be null,
            // which falls through to the failure branch.
            CheckPointInfo checkPointInfo = (CheckPointInfo) data.getExtras().getSerializable("setcheckpointinfokey");
            if (checkPointInfo != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("address", checkPointInfo.positionName);
                    obj.put("addressDetail", checkPointInfo.address);
                    obj.put("lng", checkPointInfo.lng);
                    obj.put("lat", checkPointInfo.lat);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.setSuccess(true);
                response.setData(obj);
                response.sendResult();
                // true is returned only when a check point was delivered to the caller.
                return true;
            }
        }
        // Also reached for any other requestCode, so every result routed here sends an answer for
        // this operation's response.
        response.setSuccess(false);
        response.setData(null);
        response.sendResult();
        return false;
    }
}
