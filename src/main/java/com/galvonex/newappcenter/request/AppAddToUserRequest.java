/*
 * Posts a JSON body to the add-app-to-user endpoint and parses the reply into a code and message
 * pair. The caller supplies the app IDs through setAppIds. The person ID and device ID are read
 * from the signed-in user and the device when the body is built.
 */
package com.galvonex.newappcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.utils.DeviceIdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAddToUserRequest extends PureJSONRequest<AppAddToUserRequest.AddToUserResult> {

    public static final int APP_TYPE_LIGHT = 0;
    public static final int APP_TYPE_PUBLIC = 1;

    private String personId;
    private String appIds;
    private int type;

    public AppAddToUserRequest(Response.ResponseCallback<AddToUserResult> callback) {
        super(UrlUtils.buildUrl("/3gol/addAppToUser.action"), callback);
    }

    public String getAppIds() {
        return appIds;
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Read from the current user at send time; the personId field does not feed the body.
        json.put("personId", Me.get().id);
        json.put("appIds", getAppIds());
        json.put("deviceId", DeviceIdManager.getInstance().getDeviceId());
        return json.toString();
    }

    @Override
    protected AddToUserResult parse(String string) throws ParseException {
        try {
            AddToUserResult result = new AddToUserResult();
            JSONObject json = new JSONObject(string);
            // A reply without code yields 0 and one without msg yields an empty string; JSON that
            // cannot be parsed becomes a ParseException.
            result.code = json.optInt("code", 0);
            result.msg = json.optString("msg");
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Declared as an inner, non-static class, so instances belong to a request object; parse
     * creates them from inside the request.
     */
    public class AddToUserResult {
        public int code;
        public String msg;
    }
}
