/*
 * Creates a batch of unverified users in one call and returns them as an UnverifiedUserList.
 * Callers supply userStr and createSpace through setters. When the body is built, getPureJSON adds
 * the signed-in user's user id and person id taken from Me. parse passes the reply array to the
 * UnverifiedUserList constructor.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact2.UnverifiedUserList;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBatchUnverifiedUserRequest extends PureJSONRequest<UnverifiedUserList> {
    public CreateBatchUnverifiedUserRequest(Response.ResponseCallback<UnverifiedUserList> callback) {
        super(UrlUtils.buildApiUrl("openaccess/newrest/createbatchunverifieduserext"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    private String userStr;
    /**
     * Because createSpace is a primitive int, it is always sent, and it is 0 when setCreateSpace
     * was not called.
     */
    private int createSpace;
    private String ctxUserId;
    private String ctxPersonId;

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userStr", userStr);
        jsonObject.put("createSpace", createSpace);
        // Both context ids are read from Me.get() each time the body is built, so they reflect
        // whoever is signed in when the request is sent.
        jsonObject.put("ctxUserId", Me.get().getUserId());
        jsonObject.put("ctxPersonId", Me.get().id);
        return jsonObject.toString();
    }

    @Override
    protected UnverifiedUserList parse(String originJson) throws ParseException {
        try {
            // The reply has to be a JSON array; an object or malformed text raises JSONException,
            // which is rethrown as ParseException.
            JSONArray result = new JSONArray(originJson);
            UnverifiedUserList userList = new UnverifiedUserList(result);
            return userList;
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    public void setUserStr(String userStr) {
        this.userStr = userStr;
    }

    public void setCreateSpace(int createSpace) {
        this.createSpace = createSpace;
    }
}
