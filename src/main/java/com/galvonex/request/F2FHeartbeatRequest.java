/*
 * Polls a face-to-face session. setParam stores session id, code and coordinates, getPureJSON
 * sends them, and parse reads back the session id, user list, creator, creation time and group id.
 * Parsing is lenient, so missing keys give defaults rather than errors.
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

public class F2FHeartbeatRequest extends PureJSONRequest<F2FHeartbeatRequest.HeartbeatResult> {

    private String sessionId;
    private String code;
    private double longitude;
    private double latitude;

    public F2FHeartbeatRequest(Response.ResponseCallback<HeartbeatResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/f2fgroup/heartbeat"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        json.put("code", code);
        json.put("longitude", longitude);
        json.put("latitude", latitude);
        return json.toString();
    }

    @Override
    protected HeartbeatResult parse(String data) throws ParseException {
        HeartbeatResult result = new HeartbeatResult();
        try {
            JSONObject json = new JSONObject(data);
            // A missing sessionId becomes the empty string, and a missing createTime later becomes
            // 0 through optLong.
            result.sessionId = json.optString("sessionId");
            result.users = new ArrayList<>();
            JSONArray usersArray = json.optJSONArray("users");
            if(usersArray!=null){
                for(int i=0;i<usersArray.length();i++) {
                    // Each element is stored in its toString form, so a numeric id 123 becomes
                    // "123". A missing users key leaves an empty list.
                    result.users.add(usersArray.get(i).toString());
                }
            }
            result.createTime = json.optLong("createTime");
            // isNull is true both for an absent key and for JSON null. Either case leaves
            // groupCreator null rather than a string.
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

    public void setParam(String sessionId, String code, double longitude, double latitude) {
        this.sessionId = sessionId;
        this.code = code;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public class HeartbeatResult {
        public String sessionId;
        public List<String> users;
        public String groupCreator;
        public long createTime;
        public String groupId;
    }
}
