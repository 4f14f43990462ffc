/*
 * Switches the workbench between one and two text lines: it updates PortalManager, posts a
 * WorkBenchTwoLineEvent on the main thread, then answers with an empty success.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.WorkBenchTwoLineEvent;
import com.galvonex.portal.PortalManager;

import org.json.JSONObject;

public class WorkBenchLineOperation extends BaseJsOperation {
    public WorkBenchLineOperation(Activity activity, Object... defaults) {
        super(activity, defaults);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        jsResponse.setPending(true);
        JSONObject params = request.getParams();
        if (params == null) {
            jsResponse.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // An absent isDoubleLine means a single line.
        boolean isDoubleLine = params.optBoolean("isDoubleLine", false);
        // Both calls carry the same choice: isDoubleLine true gives setSingleLine(false) and an
        // event of 2, and false gives setSingleLine(true) and 1.
        PortalManager.INSTANCE.setSingleLine(!isDoubleLine);
        BusProvider.getBus().postOnMain(new WorkBenchTwoLineEvent(isDoubleLine ? 2 : 1));
        jsResponse.respond(null);
    }
}
