/*
 * Requests the custom card info with an empty JSON body and builds a single PersonInfo from the
 * JSON object in the reply. An empty reply is treated as no data rather than an error.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取自定义信息
 */

public class GetCustomCardinfoRequest extends PureJSONRequest<PersonInfo> {
    public GetCustomCardinfoRequest(Response.ResponseCallback<PersonInfo> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getCustomCardInfo"), callback);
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
        JSONObject json = new JSONObject();
        // The body is always {}.
        return json.toString();
    }

    @Override
    protected PersonInfo parse(String response) throws ParseException {
        try {
            // An empty reply gives a null PersonInfo instead of a ParseException.
            if (StringUtils2.isEmpty(response)) {
                return null;
            } else {
                // A reply that is JSON but not an object, such as an array, throws here and
                // becomes a ParseException.
                JSONObject js = new JSONObject(response);
               PersonInfo info = new PersonInfo(js);
                return info;
            }
        } catch (Exception e) {
            // Also wraps failures raised by the PersonInfo constructor.
            throw new ParseException(e);
        }
    }
}
