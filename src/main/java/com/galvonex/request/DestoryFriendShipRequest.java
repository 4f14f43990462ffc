/*
 * Ends a friendship with the user set by setUser_id on the social network service, whose URL path
 * includes the network name from AppConfig2. Unlike the JSON requests, the user id goes out as a
 * form parameter. The response body is never examined.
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

public class DestoryFriendShipRequest extends Request<Void> {

    private String user_id;

    public DestoryFriendShipRequest(Response.ResponseCallback<Void> callback) {
        super(1,
                UrlUtils.buildSnsUrl("snsapi/" + AppConfig2.getNetwork() + "/friendships/destroy.json"),
                callback);
    }

    @Override
    public Map<String, String> getParams() {
        // A fresh map is built on each call, holding only user_id.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        return params;
    }


    @Override
    protected Void parse(String rawData) throws ParseException {
        return null;
    }

    /**
     * Whatever raw response this method is given, it reports success with a null result and never
     * reads the body.
     */
    @Override
    public Response<Void> parseNetworkResponse(RawResponse rawResponse) {
        return Response.success(null);
    }


    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
