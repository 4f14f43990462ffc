/*
 * Posts a group id and a file id, both given to the constructor, and returns the reply parsed as a
 * JSONObject. Both values are fixed at construction and there are no setters, so each instance
 * sends one change.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a group's head picture to an uploaded file (an empty id restores the default).
 */
public class UpdateGroupHeaderRequest extends PureJSONRequest<JSONObject> {
    private String groupId;
    private String fileId;

    public UpdateGroupHeaderRequest(String groupId, String fileId, Response.ResponseCallback<JSONObject> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/group/updateHeader.action"), callback);
        this.groupId = groupId;
        this.fileId = fileId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        // An empty fileId is still sent, as "". put drops only a null value from the body.
        json.put("fileId", fileId);
        return json.toString();
    }

    @Override
    protected JSONObject parse(String data) throws ParseException {
        try {
            // Reply text that is not a JSON object, including an empty reply, fails here and
            // reaches the caller as a ParseException.
            return new JSONObject(data);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }
}
