/*
 * Opens the merged chat record screen for a "mergeId" and an optional "title". Missing params or
 * an empty id fail silently with the generic bridge error. The activity is started through
 * runOnUiThread, and the response is answered once the start has been handed over, without waiting
 * for the screen to appear.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.MergeMsgChatRecordActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

/**
 * 打开合并消息记录页面
 */

public class MergeMsgRecordOperation extends BaseJsOperation {

    public MergeMsgRecordOperation(Activity activity, Object... params) {
        super(activity, params);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // mergeId and title are final so the Runnable below can capture them.
        final String mergeId = params.optString("mergeId");
        if (TextUtils.isEmpty(mergeId)) {
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        final String title = params.optString("title");
        // Posting to the UI thread keeps startActivity there whatever thread handle is called on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, MergeMsgChatRecordActivity.class);
                intent.putExtra("mergeId", mergeId);
                intent.putExtra("title", title);
                mActivity.startActivity(intent);
            }
        });
        // Sent once the launch is scheduled, not when the screen has opened.
        response.respond(null);
    }
}
