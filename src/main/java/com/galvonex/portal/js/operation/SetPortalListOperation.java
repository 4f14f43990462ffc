/*
 * Handles the page's "setPortalList" call. It finds a PortalOperationCallback, parses the whole
 * parameter object into SetPortalListData, logs it, and hands it to applyPortalList on the UI
 * thread before answering with an empty result. A parse result of null ends the call with a silent
 * failure.
 */
package com.galvonex.portal.js.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.log.Logger;

/**
 * 设置工作台列表
 */
public class SetPortalListOperation extends BaseJsOperation {

    public SetPortalListOperation(Activity context, Object... params) {
        super(context, params);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        // The answer comes from the posted runnable or from the null branch below, so the response
        // is marked pending up front.
        response.setPending(true);
        final PortalOperationCallback callback = (PortalOperationCallback) findArg(PortalOperationCallback.class);
        if (null == callback) {
            // A missing callback fails the call with a "not supported" message naming the
            // operation, before any parsing happens.
            throw new IllegalArgumentException(ResourceUtils.formatString(R.string.not_support_use, new Object[]{"setPortalList"}));
        }
        // The entire parameter object is parsed, so its top-level keys must match the field names
        // (items, selected, defaultPortalId, portalType, portalCacheKey); Gson skips unknown keys.
        final SetPortalListData portalList = GsonHolder.getNullSerializingGson()
                .fromJson(request.getParams().toString(), SetPortalListData.class);
        if (null == portalList) {
            // The callback is never reached on this path.
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        Logger.d("OnSetPortalList", "dispose: " + portalList.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.applyPortalList(portalList);
                // The page receives its reply only after applyPortalList has run.
                response.respond(null);
            }
        });
    }
}
