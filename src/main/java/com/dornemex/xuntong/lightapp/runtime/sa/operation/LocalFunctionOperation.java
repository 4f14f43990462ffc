/*
 * Routes a named local function from the web page to native screens through SchemeRouter, passing
 * the optional "param" object along. Missing params or an empty "name" send the generic bridge
 * error; otherwise the route is taken and an empty result returned. It also implements
 * ActivityResultListener but consumes no results.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.SchemeRouter;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class LocalFunctionOperation extends BaseJsOperation implements ActivityResultListener {

    public LocalFunctionOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // Null params fail before any field is read.
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.sendResult();
            return;
        }
        String localName = params.optString("name");
        // optJSONObject gives null when "param" is absent or not an object, and that null is
        // handed to the router as is.
        JSONObject localParams = params.optJSONObject("param");

        // If the activity is null or finishing, handle returns without sending anything, so the
        // page gets no reply at all.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if(!StringUtils2.isEmpty(localName)) {
            // The name "signin" also sets the force-refresh flag for the sign group in UserPrefs
            // before routing.
            if (TextUtils.equals(localName,"signin")) {
                UserPrefs.setForceRefreshSignGroup(true);
            }
            SchemeRouter.route(mActivity, localName, localParams);
            this.response.respond(null);
        }else{
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.sendResult();
        }
    }

    /**
     * Returns false for every request code, so this operation never claims an activity result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
