/*
 * Joins an existing face-to-face group. setParam stores the session id, code and coordinates,
 * getPureJSON sends them, and parse turns the reply's "group" object into a Group through custom
 * deserializers. Parsing failures reach the caller as a ParseException.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.json.GroupDeserializer;
import com.dornemex.eas.eclite.model.json.RecMessageItemDeserializer;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class F2FJoinRequest extends PureJSONRequest<F2FJoinRequest.JoinResult> {

    private String sessionId;
    private String code;
    private double longitude;
    private double latitude;

    public F2FJoinRequest(Response.ResponseCallback<JoinResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/f2fgroup/join"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        json.put("code", code);
        json.put("longitude", longitude);
        // Coordinates go out as JSON numbers and stay 0.0 until setParam runs. A NaN or infinite
        // value makes JSONObject.put throw JSONException.
        json.put("latitude", latitude);
        return json.toString();
    }

    @Override
    protected JoinResult parse(String data) throws ParseException {
        JoinResult result = new JoinResult();
        try {
            JSONObject json = new JSONObject(data);
            // Gson is rebuilt on every parse with custom deserializers for Group and
            // RecMessageItem, so both types use them wherever they occur in the group JSON.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Group.class, new GroupDeserializer());
            gsonBuilder.registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializer());
            Gson gson = gsonBuilder.create();
            // A missing "group" key makes this throw NullPointerException, which is caught and
            // reported as a ParseException.
            String groupString = json.optJSONObject("group")
                    .toString();
            Group group = gson.fromJson(
                    groupString, Group.class);
            result.group = group;
        }catch(Exception e) {
            // Malformed JSON, a missing group and deserializer errors all become one
            // ParseException for the caller.
            e.printStackTrace();
            throw new ParseException(e);
        }
        return result;
    }

    public void setParam(String sessionId, String code, double longitude, double latitude) {
        this.sessionId = sessionId;
        this.code = code;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public class JoinResult {
        public Group group;
    }
}
