/*
 * Switches the current company to the eid passed by the page, then finishes the home activity
 * instance.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

/**
 * 切换企业
 *
 */
public class OpenEnterpriseOperation extends BaseJsOperation {

    public OpenEnterpriseOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception{
        JSONObject params = request.getParams();

        // A missing params object or a blank eid falls through to the error. On success the
        // response object is left untouched and the method returns.
        if (params != null) {
            String eid = params.optString("eid");
            if (!StringUtils2.isBlank(eid)) {
                ActivityIntentTools.switchCompany(mActivity, eid);
                HomeMainFragmentActivity.finishInstance();
                return;
            }
        }
        resp.setSuccess(false);
        resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
    }
}
