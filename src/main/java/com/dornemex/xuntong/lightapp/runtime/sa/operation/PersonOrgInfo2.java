/*
 * Fetches the current user's organization details from the server and returns orgId, department
 * and fulldepartment to the JS page. handle builds a PersonInfoRequest holding only Me's id, marks
 * the response pending and sends it through NetClient. The callback's onResponse forwards to
 * handleResponse, which sends a result on each path except when the activity is already invalid.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.PersonInfoResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonOrgInfo2 extends BaseJsOperation {
    public PersonOrgInfo2(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        PersonInfoRequest infoRequest = new PersonInfoRequest();
        List<String> ids = new ArrayList<String>();
        // ids is a JSON array string with one element: an id "u1" becomes ["u1"].
        ids.add(Me.get().id);
        infoRequest.ids = new JSONArray(ids).toString();
        // Pending is set before the asynchronous send; the result is sent later from the callback.
        response.setPending(true);
        NetClient.sendRequest(infoRequest, new PersonInfoResponse(), new NetCallback() {
            public void handleResponse(NetResponse arg0) {
                try {
                    // If the activity is gone, the callback returns without sending any result.
                    if(ActivityUtils.isActivityInvalid(mActivity)) return;
                    if (!arg0.isOk()) {
                        response.setSuccess(false);
                        response.setError(ResourceUtils.getString(R.string.js_bridge_9));
                        response.sendResult();
                        return;
                    }
                    PersonInfoResponse resp = (PersonInfoResponse) arg0;
                    // A failed call, a null or empty list and a null first entry all report
                    // js_bridge_9.
                    if (resp.personInfos == null || resp.personInfos.isEmpty()) {
                        response.setSuccess(false);
                        response.setError(ResourceUtils.getString(R.string.js_bridge_9));
                        response.sendResult();
                        return;
                    }
                    // Only the first PersonInfo is read, matching the single id requested.
                    PersonInfo info = resp.personInfos.get(0);
                    if (info == null) {
                        response.setSuccess(false);
                        response.setError(ResourceUtils.getString(R.string.js_bridge_9));
                        response.sendResult();
                        return;
                    } else {
                        // Values are copied as they are; Android's JSONObject.put drops a key
                        // whose value is null.
                        JSONObject data = new JSONObject();
                        data.put("orgId", info.orgId);
                        data.put("department", info.department);
                        data.put("fulldepartment", info.fulldepartment);
                        response.setData(data);
                        response.sendResult();
                    }


                } catch (Exception e) {
                    response.setSuccess(false);
                    response.setError(ResourceUtils.getString(R.string.analyse_params_error));

                    response.sendResult();
                }
            }

            @Override
            public void onResponse(Object arg0) {
                // The network layer calls onResponse, which casts and delegates so all handling
                // lives in handleResponse.
                handleResponse((NetResponse) arg0);

            }
        });
    }
}
