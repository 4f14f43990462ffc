/*
 * Hands the string under the response's "data" key to Gson, which maps it onto a
 * GetActionUnderTakerParams object that callers read through getParams once decoding has run.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class GetActionUnderTakerResponse extends NetResponse {

    private GetActionUnderTakerParams params;

    public GetActionUnderTakerParams getParams() {
        return params;
    }

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        Gson gson = new Gson();
        // optString gives an empty string when "data" is absent, and Gson returns null for empty
        // input, so params stays null in that case.
        params = gson.fromJson(jsonObject.optString("data"), GetActionUnderTakerParams.class);
    }
}
