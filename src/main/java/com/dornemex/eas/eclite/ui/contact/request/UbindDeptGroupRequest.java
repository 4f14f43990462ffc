/*
 * Request that unbinds a group, the counterpart of the bind request: setGroupId fills the only
 * field, getPureJSON serializes it as {groupId}, and parse ignores the reply and returns null.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UbindDeptGroupRequest extends PureJSONRequest<Void> {
    private String groupId;

    public UbindDeptGroupRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/msgassist/dept/unbindDeptGroup.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // If setGroupId was never called, put with null leaves the key out and the body is {}.
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        return json.toString();
    }

    @Override
    protected Void parse(String json) throws ParseException {
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
