/*
 * Checks whether the current user's company has role tags. The request adds the appkey and
 * signature headers and sends the company's open eid, taken from Me.get(), as the body. parse
 * reads the hasRoleTag flag from the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IsCompanyHasRoleTagRequest extends PureJSONRequest<Boolean> {

    public IsCompanyHasRoleTagRequest(Response.ResponseCallback<Boolean> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/isCompanyHasRoleTag"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // Me.get() is read each time the body is built, so the eid reflects the signed-in state at
        // that moment.
        object.put("eid", Me.get().open_eid);
        return object.toString();
    }

    @Override
    protected Boolean parse(String json) throws ParseException {
        try {
            // A null or empty reply counts as false instead of an error.
            if (StringUtils2.isEmpty(json)){
                return false;
            }
            JSONObject object = new JSONObject(json);
            // optBoolean gives false when the key is absent or its value cannot be read as a
            // boolean, so {} gives false. Malformed text is wrapped in ParseException.
            return object.optBoolean("hasRoleTag");
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
