/*
 * Opens a person's profile from an "openId". Ids ending in AppConfig.OPEN_ID_SUFFIX open the
 * person screen directly. Other ids are sent to the server with the current open token, and the
 * returned PersonDetail opens the detail screen once the reply arrives. Errors are recorded with
 * setSuccess and setError on the response, and the network path reports back only by opening a
 * screen.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.PersonInfoResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class PersonInfoOperation extends BaseJsOperation {
    public PersonInfoOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // Null params record the generic bridge error and stop before openId is read.
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        String openId = params.optString("openId");
        if (!StringUtils2.isEmpty(openId)) {
            // The suffix decides between opening locally, with -1 as the third argument, and a
            // network lookup.
            if (openId.endsWith(AppConfig.OPEN_ID_SUFFIX)) {
                ActivityIntentTools.openPersonInfo(mActivity, openId, -1);
            } else {
                PersonInfoRequest personRequest = new PersonInfoRequest();
                personRequest.setOpenId(openId);
                // The token is read when the request is built, not when the reply comes back.
                personRequest.setToken(EmpAccountManager.getInstance().getOpenToken());
                NetClient.sendRequest(personRequest, new PersonInfoResponse(), new NetCallback() {
                    // Runs when the network reply arrives, possibly after the user has left; the
                    // finishing check avoids opening a screen on a dead activity. Inside this
                    // method, response is the NetResponse parameter, not the outer JsResponse.
                    public void handleResponse(NetResponse response) {
                        if(ActivityUtils.isFinishing(mActivity)){
                            return;
                        }
                        // A failed reply is dropped without any message to the user or the page.
                        if(!response.isOk()){
                            return;
                        }
                        // The cast relies on the reply being the PersonInfoResponse passed to
                        // sendRequest above.
                        PersonInfoResponse personResponse = (PersonInfoResponse) response;
                        PersonDetail result = personResponse.getPersonDetail();
                        ActivityIntentTools.openPersonDetail(mActivity, result);
                    }

                    @Override
                    public void onResult(Object o) {
                        // Adapts the generic callback to handleResponse by casting the result to
                        // NetResponse.
                        handleResponse((NetResponse) o);
                    }
                });
            }
        } else {
            // Empty or absent openId records the generic bridge error.
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
        }
    }
}
