package com.galvonex.publicaccounts.requests;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether a public account that the user manages has unread messages (the data is true or false).
 * The server path appears nowhere in the tree; it sits beside the other public-account calls.
 */
public class PublicAccountUnreadRequest extends PureJSONRequest<Boolean> {
    public String publicId;

    public PublicAccountUnreadRequest() {
        super(UrlUtils.buildUrl("/pubacc_v2/api/unread"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("publicId", publicId);
        return json.toString();
    }

    @Override
    protected Boolean parse(String json) throws ParseException {
        return Boolean.parseBoolean(json);
    }
}
