/*
 * Requests the medals of one user. The id stored by setUserId is read only when getPureJSON runs,
 * and parse turns the reply, a JSON array, into a list of MedalInfo in array order.
 */
package com.galvonex.request;

import com.galvonex.contact2.MedalInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The medals of a user.
 */
public class GetMedalRequest extends PureJSONRequest<List<MedalInfo>> {
    private String userId;

    public GetMedalRequest(Response.ResponseCallback<List<MedalInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getMedals"), callback);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // With a null userId, org.json's put removes the key, so the body is just {}.
        json.put("userId", userId);
        return json.toString();
    }

    @Override
    protected List<MedalInfo> parse(String data) throws ParseException {
        List<MedalInfo> medals = new ArrayList<>();
        try {
            // The reply must be array text, and [] yields an empty list. An element that is not an
            // object makes getJSONObject throw, which is reported as ParseException.
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                medals.add(new MedalInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new ParseException(e);
        }
        return medals;
    }
}
