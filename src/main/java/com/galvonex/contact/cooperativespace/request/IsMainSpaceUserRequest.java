/*
 * Asks the server whether the current user belongs to the main space. The request sends an empty
 * JSON body with extra appkey and signature headers, and a reply of "Y" becomes true.
 */
package com.galvonex.contact.cooperativespace.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否是主空间用户
 */
public class IsMainSpaceUserRequest extends PureJSONRequest<Boolean> {


    public IsMainSpaceUserRequest(Response.Listener<Boolean> listener) {
        super(UrlUtils.buildApiUrl("api/linkspace/spaceUser/app/isMainSpaceUser"), listener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // EnvConfig.headerSignature computes the signature anew on each call. Both entries are
        // written into the map returned by the base class.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected Boolean parse(String content) throws ParseException {
        try {
            // Only the exact text "Y" gives true; "y", " Y" or any other reply gives false. A null
            // body throws NullPointerException, which is wrapped in ParseException.
            return content.equals("Y") ? true : false;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
