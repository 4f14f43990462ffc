/*
 * Fetches the details of one group add-user request by requestId and maps the JSON reply onto
 * ResultData with Gson.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看加人审核或移除失败时, 详情请求
 */
public class AddUserDetailRequest extends PureJSONRequest<AddUserDetailRequest.ResultData> {

    private String requestId;

    public AddUserDetailRequest(String requestId, Response.ResponseCallback<ResultData> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/group/requestAddUser/detail"), callback);
        this.requestId = requestId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("requestId", requestId);
        return jsonObject.toString();
    }

    @Override
    protected ResultData parse(String result) throws ParseException {
        return new Gson().fromJson(result, ResultData.class);
    }

    /**
     * Field names must match the reply's JSON keys, because Gson binds them by name.
     */
    public static class ResultData implements IProguardKeeper {
        public String operatorId;
        public String inviterId;
        public int status;
        public List<String> inviteeList;

    }
}
