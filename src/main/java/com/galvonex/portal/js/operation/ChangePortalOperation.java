/*
 * Handles the page's "changePortal" bridge call. It looks up a PortalOperationCallback among the
 * operation's arguments, reads portalId from the request parameters, and then, on the UI thread,
 * asks the callback to switch and answers with an empty result.
 */
package com.galvonex.portal.js.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;

/**
 * 切换工作台
 */
public class ChangePortalOperation extends BaseJsOperation {

    public ChangePortalOperation(Activity context, Object... params) {
        super(context, params);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        // The reply is sent later from the posted runnable, so the response is marked pending
        // before this method returns.
        response.setPending(true);
        final PortalOperationCallback callback = (PortalOperationCallback) findArg(PortalOperationCallback.class);
        // Without a callback the host cannot act, so the call fails with a "not supported" message
        // that names the operation.
        if (null == callback) {
            throw new IllegalArgumentException(ResourceUtils.formatString(R.string.not_support_use, new Object[]{"changePortal"}));
        }
        // A missing portalId is not rejected here; whatever optString returns goes straight to
        // switchPortal.
        final String portalId = request.getParams().optString("portalId");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.switchPortal(portalId);
                // The answer is sent only after switchPortal returns, so the page hears back once
                // the switch has been applied.
                response.respond(null);
            }
        });
    }
}
