/*
 * Answers a bridge call with the latest position from the continuous location feed, then stops
 * that feed. On the UI thread it reads the last continuous location, converts it to JSON and sends
 * it. If there is no fix or the conversion fails, it sends a location error instead. The listener
 * registered under the "JSContinuousLocation" tag is stopped after any of these outcomes;
 * StartLocationOperation starts continuous location under that same tag.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationOperation extends BaseJsOperation {


    public GetLocationOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YZJLocation yzjLocation = LocationLog.getInstance().getLastContinuousLocation();
                // A null fix and a failed JSON conversion both send the same error string.
                if (yzjLocation != null) {
                    try {
                        JSONObject lastLocation = YZJLocation.kdLocationToJson(yzjLocation);
                        response.setData(lastLocation);
                        response.sendResult();
                    } catch (JSONException e) {
                        response.setSuccess(false);
                        response.setError(ResourceUtils.getString(R.string.js_bridge_11));
                        response.sendResult();
                    }
                } else {
                    response.setSuccess(false);
                    response.setError(ResourceUtils.getString(R.string.js_bridge_11));
                    response.sendResult();
                }

                // Runs after the result is sent, so a single read both answers the page and ends
                // the continuous listener.
                LocationLog.getInstance().stopContinuousListener("JSContinuousLocation");
            }
        });
    }
}
