/*
 * Reads or writes the system clipboard for a light app request. The work runs on the UI thread,
 * and exactly one result is sent for every request.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 字符串写入或从剪切板中读取。
 */
public class ClipBoardOperation extends BaseJsOperation {

    public ClipBoardOperation(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        // The response stays pending until the UI-thread task calls sendResult.
        response.setPending(true);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject requestParams = request.getParams();
                if (requestParams != null) {
                    JSONObject resultObj = new JSONObject();
                    String operation = requestParams.optString("type");
                    // For setString, the content defaults to an empty string when the request has
                    // no "string".
                    String content = requestParams.optString("string", "");
                    if ("getString".equals(operation)) {
                        try {
                            String clipboardText = ResourceUtils.getClipboardText(mActivity);
                            // Non-empty text is URL-encoded as UTF-8, so "a b" becomes "a+b".
                            // Empty text is put unencoded. A failure is only printed, and the
                            // answer may then lack "string".
                            resultObj.put("string", !TextUtils.isEmpty(clipboardText) ? URLEncoder.encode(clipboardText, "UTF-8") : clipboardText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        response.setData(resultObj);
                    } else if ("setString".equals(operation)) {
                        ResourceUtils.copyToClipboard(mActivity, content);
                        // setString answers success with an empty object.
                        response.setData(resultObj);
                    } else {
                        // A missing or unknown type, like missing params, fails with the
                        // js_bridge_2 text.
                        response.setSuccess(false);
                        response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
                    }
                } else {
                    response.setSuccess(false);
                    response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
                }
                response.sendResult();
            }
        });
    }
}
