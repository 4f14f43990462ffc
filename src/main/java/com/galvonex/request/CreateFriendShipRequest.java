/*
 * Sends a create-friendship call for one user id to an SNS endpoint whose path includes the
 * network name from AppConfig2. It sends form parameters instead of a JSON body. It also overrides
 * parseNetworkResponse so that the raw response is reported as success without being read.
 */
package com.galvonex.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class CreateFriendShipRequest extends Request<Void> {
    public CreateFriendShipRequest(Response.ResponseCallback<Void> callback) {
        super(1, UrlUtils.buildSnsUrl("snsapi/" + AppConfig2.getNetworkName() + "/friendships/create.json"), callback);
    }

    private String user_id;

    @Override
    public Map<String, String> getParams() {
        // A new map is built on every call, and user_id maps to null if setUser_id was not called.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        return map;
    }

    @Override
    protected Void parse(String originJson) throws ParseException {
        return null;
    }

    @Override
    public Response<Void> parseNetworkResponse(RawResponse response) {
        // The raw response is not examined here, so whenever this method runs the callback
        // receives success with a null value.
        return Response.success(null);
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
