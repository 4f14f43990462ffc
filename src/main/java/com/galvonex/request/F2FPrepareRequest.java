/*
 * Starts a face-to-face grouping step from a code and the device coordinates, with no session id
 * in the body. parse reads back a session id, user list, creator, creation time and group id,
 * using defaults for missing keys instead of failing.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F2FPrepareRequest extends PureJSONRequest<F2FPrepareRequest.PrepareResult> {

    private String code;
    private double longitude;
    private double latitude;


    public F2FPrepareRequest(Response.ResponseCallback<PrepareResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/f2fgroup/prepare"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("longitude", longitude);
        json.put("latitude", latitude);
        // Coordinates stay 0.0 until setParam runs. A NaN or infinite value makes JSONObject.put
        // throw JSONException.
        return json.toString();
    }

    @Override
    protected PrepareResult parse(String data) throws ParseException {
        PrepareResult result = new PrepareResult();
        try {
            JSONObject json = new JSONObject(data);
            result.sessionId = json.optString("sessionId");
            result.users = new ArrayList<>();
            JSONArray usersArray = json.optJSONArray("users");
            if(usersArray!=null){
                for(int i=0;i<usersArray.length();i++) {
                    // Elements are kept in their toString form, so a number 42 is stored as "42".
                    // An absent users key leaves the list empty but non-null.
                    result.users.add(usersArray.get(i).toString());
                }
            }
            result.createTime = json.optLong("createTime");
            // isNull treats an absent key and JSON null alike, and both leave groupCreator null.
            if(json.isNull("groupCreator")) {
                result.groupCreator = null;
            } else {
                result.groupCreator = json.optString("groupCreator");
            }
            if(json.isNull("groupId")) {
                result.groupId = null;
            } else {
                result.groupId = json.optString("groupId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // ignore
        }
        return result;
    }

    public void setParam( String code, double longitude, double latitude) {
        this.code = code;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public class PrepareResult {
        public String sessionId;
        public List<String> users;
        public String groupCreator;
        public long createTime;
        public String groupId;
    }
}
