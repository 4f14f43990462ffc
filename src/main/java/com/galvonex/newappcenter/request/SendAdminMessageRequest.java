/*
 * Sends an admin-message request with an enterprise ID, a type and a user name, and ignores the
 * reply body. The three values are set through setters before execution. The TYPE_* constants
 * supply the type strings.
 */
package com.galvonex.newappcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAdminMessageRequest extends PureJSONRequest<Void> {

    /**
     * Values for setType; they are sent as strings, not numbers.
     */
    public static final String TYPE_GROUPMANAGE = "1";
    public static final String TYPE_INVITEMANAGE = "2";
    public static final String TYPE_ENTERPRISE_AUTH = "3";

    private String eid;
    private String type;
    private String userName;

    public SendAdminMessageRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("/openaccess/sendAdminMessage"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature());
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put removes the key when the value is null, so a field that was never set is
        // left out of the body instead of being sent as null.
        json.put("eid", this.eid);
        json.put("type", this.type);
        json.put("userName", this.userName);
        return json.toString();
    }

    @Override
    protected Void parse(String string) throws ParseException {
        // No reply content is parsed; success carries a null value.
        return null;
    }


    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
