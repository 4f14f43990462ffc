/*
 * Request to the gateway's getErpRoleByPersonId endpoint with an empty JSON object as the body,
 * which parses the reply into an ErpRoleInfo.
 */
package com.galvonex.erp.model.remote;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.erp.info.ErpRoleInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRoleAndErpSymbolRequest extends PureJSONRequest<ErpRoleInfo> {
    /**
     * No callback is passed; this form is used with NetworkManager.rxRequest, which gives the
     * result back as a stream.
     */
    public GetRoleAndErpSymbolRequest() {
        super(UrlUtils.buildUrl("gateway/openorg/erprole/getErpRoleByPersonId"), null);
    }

    public GetRoleAndErpSymbolRequest(Response.ResponseCallback<ErpRoleInfo> callback) {
        super(UrlUtils.buildUrl("gateway/openorg/erprole/getErpRoleByPersonId"), callback);
    }


    @Override
    public String getPureJSON() throws JSONException {
        // The body is always the text of an empty JSON object.
        return new JSONObject().toString();
    }

    @Override
    protected ErpRoleInfo parse(String jsonString) throws ParseException {
        // Any Gson failure, including malformed JSON, is rethrown as the network library's
        // ParseException.
        try {
            return new Gson().fromJson(jsonString, ErpRoleInfo.class);
        } catch (Exception ex) {
            throw new ParseException(ex);
        }
    }
}
