package com.galvonex.todonoticenew.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.data.QuickApprovalResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the given source ids as one batch to the batch-approve endpoint; the reply is mapped onto
 * QuickApprovalResult by Gson.
 */
public class QuickApprovalRequest extends PureJSONRequest<QuickApprovalResult> {
    private List<String> sourceIds;

    public QuickApprovalRequest(List<String> sourceIds, Response.ResponseCallback<QuickApprovalResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/mobile/batchApproveTodos"), callback);
        this.sourceIds = sourceIds;
    }

    @Override
    public String getPureJSON() throws JSONException {
        final JSONObject object = new JSONObject();
        object.putOpt("todosourceids", new JSONArray(sourceIds));
        return object.toString();
    }

    @Override
    protected QuickApprovalResult parse(String originJson) throws ParseException {
        QuickApprovalResult result;
        try {
            final Gson gson = new Gson();
            result = gson.fromJson(originJson, QuickApprovalResult.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return result;


    }
}
