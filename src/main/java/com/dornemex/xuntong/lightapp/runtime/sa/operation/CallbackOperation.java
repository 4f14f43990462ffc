/*
 * Forwards the page's callBackData string to a CallbackListener found through findArg, or answers
 * with an error when there are no params or no listener.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class CallbackOperation extends BaseJsOperation {

    /**
     * Receives the raw callBackData text; when a listener is called, handle sends no answer of its
     * own.
     */
    public interface CallbackListener {
        void onCallback(String data);
    }

    public CallbackOperation(Activity activity, Object... defaults) {
        super(activity, defaults);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        JSONObject params = request.getParams();
        // Without params the page gets a failure with error code 1.
        if (params == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(ResourceUtils.getString(R.string.js_bridge_2));
            jsResponse.setErrorCode(1);
            jsResponse.sendResult();
            return;
        }
        // optString gives an empty string when the key is absent.
        String callbackData = params.optString("callBackData");
        CallbackListener listener = (CallbackListener) findArg(CallbackListener.class);
        if (listener == null) {
            jsResponse.failSilently("");
        } else {
            listener.onCallback(callbackData);
        }
    }
}
