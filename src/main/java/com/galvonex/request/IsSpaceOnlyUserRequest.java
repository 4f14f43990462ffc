/*
 * Sends an empty JSON object to the space-user path and turns the reply text into a Boolean.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the signed-in user belongs to cooperation spaces only.
 */
public class IsSpaceOnlyUserRequest extends PureJSONRequest<Boolean> {

    public IsSpaceOnlyUserRequest(Response.ResponseCallback<Boolean> callback) {
        super(UrlUtils.buildUrl("api/linkspace/spaceUser/isSpaceOnlyUser"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected Boolean parse(String data) throws ParseException {
        // Only "true", in any letter case, gives true. Null, "1" or " true" with spaces all give
        // false, and no ParseException is ever raised here.
        return Boolean.valueOf(data);
    }
}
