/*
 * Opens the file category tab named by the request's "tag" param through SchemeRouter. An empty
 * tag sends a params_empty error; otherwise no response is sent here.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.SchemeRouter;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

/**
 * 我的文件tab页打开
 */
public class GotoMyFileOperation extends BaseJsOperation {

    public GotoMyFileOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // optString returns "" for a missing tag, so the empty check below covers that case too.
        String tag = params.optString("tag");
        if (StringUtils2.isEmpty(tag)) {
            response.setError(ResourceUtils.getString2(R.string.params_empty));
            response.sendResult();
            return;
        }
        SchemeRouter.openFileCategory(mActivity, tag);
    }
}
