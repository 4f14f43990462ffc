/*
 * Opens a document preview from a light-app request. The params JSON becomes a JSFileInfo, which
 * is converted to the preview activity's document type. That document is launched in
 * FilePreviewActivity together with the resolved app name and the fixed source marker "fromjs".
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.JSFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.xuntong.lightapp.runtime.AppNameResolver;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

/**
 * 【应用能力】文档预览
 */
public class PreviewFileOperation extends BaseAppOperation {
    PreviewFileOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The base operation's handling runs before params are checked.
        super.handle(request, response);
        JSONObject jsonObject = request.getParams();
        if (jsonObject == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        JSFileInfo fileInfo = JSFileInfo.constructFromJson(jsonObject);

        // A null result from constructFromJson is treated like missing params and reports the same
        // generic bridge error.
        if (fileInfo != null) {
            Intent intent = new Intent(mActivity, FilePreviewActivity.class);
            intent.putExtra("previewfile", fileInfo.toKdDocInfo());
            // The source name is looked up from the id returned by getAppId().
            intent.putExtra("extra_source_name", AppNameResolver.resolveAppName(getAppId()));
            intent.putExtra("fromwherekey", "fromjs");
            mActivity.startActivity(intent);
        } else {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
        }
    }
}
