/*
 * Shares a mini program from the page and reports the share's outcome once it arrives by
 * broadcast. handle trims the text fields, starts the share through SharedUtil, keeps the
 * transaction id it returns and registers this object as a broadcast listener. onReceive answers
 * only for a broadcast carrying that same id, then unregisters.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedUtil;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.BroadcastListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class ShareOperation extends BaseJsOperation implements BroadcastListener {
    /**
     * Holds the id of the latest share; a new handle call replaces it, so only the newest share is
     * matched.
     */
    private String shareTransaction = null;

    public ShareOperation(Activity activity, Object... defaults) {
        super(activity, defaults);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            jsResponse.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // The answer comes from onReceive, so the response stays open.
        jsResponse.setPending(true);
        String webpageUrl = params.optString("webpageUrl");
        int miniprogramType = params.optInt("miniprogramType", 0);
        String userName = params.optString("userName");
        String path = params.optString("path");
        String title = params.optString("title");
        // The title is cut to its first 512 characters, so a 600-character title loses its last
        // 88.
        if (title != null && title.length() > 512) {
            title = title.substring(0, 512);
        }
        String description = params.optString("description");
        // The description is cut the same way at 1024 characters.
        if (description != null && description.length() > 1024) {
            description = description.substring(0, 1024);
        }
        String thumbData = params.optString("thumbData");
        boolean withShareTicket = params.optBoolean("withShareTicket", false);
        SharedUtil mShareUtil = new SharedUtil(this.mActivity);
        this.shareTransaction = mShareUtil.shareMiniProgram(webpageUrl, miniprogramType, userName, path, title, description, thumbData, withShareTicket);
        // Registration follows the share call, after the transaction id is stored.
        getConfig().addBroadcastListener(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                String transaction = intent.getStringExtra("extra_transaction");
                String currentTransaction = this.shareTransaction;
                // Broadcasts with another transaction id, or none, are ignored and leave the
                // listener registered.
                if (currentTransaction != null && currentTransaction.equals(transaction)) {
                    if (isSuccess) {
                        this.response.respond(null);
                    } else {
                        this.response.failSilently(ResourceUtils.getString(R.string.js_bridge_1));
                    }
                    getConfig().removeBroadcastListener(this);
                }
            }
        }
    }
}
