/*
 * Deletes the record of a group by id. setParam supplies the id before sending. The reply content
 * is not read, so success yields an empty DelGroupRecordResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DelGroupRecordRequest extends PureJSONRequest<DelGroupRecordRequest.DelGroupRecordResult> {
    private String groupId;

    public DelGroupRecordRequest(Response.ResponseCallback<DelGroupRecordResult> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/delGroupRecord.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("groupId", groupId);

        return object.toString();
    }

    /**
     * Returns a fresh empty result whatever the body holds, so no reply field can reach the
     * caller.
     */
    @Override
    protected DelGroupRecordResult parse(String netWorkResultRootS) throws ParseException {
        return new DelGroupRecordResult();
    }

    public void setParam(String groupId) {
        this.groupId = groupId;
    }

    public class DelGroupRecordResult {
    }
}
