/*
 * Opens a URL in the in-app web view through WebLauncher with an optional title. It then reports
 * success, or failure with error code 1 when params or "url" are missing. The response is marked
 * pending and completed with sendResult on every path.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.web.ui.WebLauncher;

import org.json.JSONObject;

public class LoadUrlOperation extends BaseJsOperation {
    public LoadUrlOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // 设置当前操作为异步
        this.response.setPending(true);
        // Null params send the generic bridge error with code 1 and stop before any field is read.
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.sendResult();
            return;
        }

        // optString returns "" for missing keys, so an absent title passes an empty string to the
        // launcher, while an empty or absent url takes the error branch instead.
        String title = params.optString("title");
        String url = params.optString("url");
        if(!TextUtils.isEmpty(url)){
            WebLauncher.openUrlTitled(mActivity, url, title);
            response.setSuccess(true);
        }else{
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.setErrorCode(1);
        }
        response.sendResult();

    }

}
