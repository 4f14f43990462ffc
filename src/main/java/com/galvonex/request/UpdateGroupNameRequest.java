/*
 * Sends a group id and a new name, both set through setParam, then lets Gson read the reply's
 * "status" integer into an UpdateGroupNameResult. The name goes out as given, with no trimming or
 * length check here.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames a group; the result carries the group's status bits.
 */
public class UpdateGroupNameRequest extends PureJSONRequest<UpdateGroupNameRequest.UpdateGroupNameResult> {
    private String groupId;
    private String groupName;

    public UpdateGroupNameRequest(Response.ResponseCallback<UpdateGroupNameResult> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/group/updateGroupName.action"), callback);
    }

    public void setParam(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("groupName", groupName);
        return json.toString();
    }

    @Override
    protected UpdateGroupNameResult parse(String data) throws ParseException {
        try {
            // Malformed JSON is rethrown as ParseException. An empty reply gives null rather than
            // a result, and a missing status stays 0.
            return new Gson().fromJson(data, UpdateGroupNameResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class UpdateGroupNameResult {
        /**
         * Gson fills this from the reply's "status" key by field name, so renaming the field
         * breaks the mapping.
         */
        public int status;
    }
}
