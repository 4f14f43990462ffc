/*
 * Deletes a classify by id on the server. setParam supplies the id before the body is built. The
 * reply is not read: any response that reaches parse becomes an empty DeleteClassifyResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteClassifyRequest extends PureJSONRequest<DeleteClassifyRequest.DeleteClassifyResult> {

    private String classifyId;

    public DeleteClassifyRequest(Response.ResponseCallback<DeleteClassifyResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/classify/deleteClassify"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("classifyId", classifyId);

        return object.toString();
    }

    @Override
    protected DeleteClassifyResult parse(String netWorkResultRootS) throws ParseException {
        return new DeleteClassifyResult();
    }

    public void setParam(String classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * Holds no fields; callers get no data back from this call.
     */
    public class DeleteClassifyResult {
    }
}
