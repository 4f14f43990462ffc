/*
 * Answers every request with the fixed language tag "zh-CN" under the data key "language".
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class LanguageQuery extends BaseJsOperation {
    public LanguageQuery(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        try {
            JSONObject data = new JSONObject();
            data.put("language", "zh-CN");
            // The reply is written through the inherited response field. The catch branch is
            // reached only if put throws, and it sends success false with null data.
            this.response.setSuccess(true);
            this.response.setData(data);
            this.response.sendResult();
        } catch (Exception e) {
            this.response.setSuccess(false);
            this.response.setData(null);
            this.response.sendResult();
        }
    }
}
