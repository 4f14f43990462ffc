/*
 * Posts a JSON string built by the caller to the cloudwork add4client endpoint and reads back the
 * new work's id and url.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建云工作
 */

public class AddScheduleRequest extends PureJSONRequest<AddScheduleRequest.AddScheduleResult> {

    /**
     * Sent verbatim as the body; nothing here encodes or checks it, so the caller must pass valid
     * JSON.
     */
    private String arg;

    public AddScheduleRequest(String arg, Response.ResponseCallback<AddScheduleResult> callback) {
        super(UrlUtils.buildUrl("/api/cloudwork/work/add4client"), callback);
        this.arg = arg;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return arg;
    }

    @Override
    protected AddScheduleResult parse(String result) throws ParseException {
        AddScheduleResult addScheduleResult=new AddScheduleResult();
        try{
            JSONObject json=new JSONObject(result);
            addScheduleResult.workId =json.optString("workId");
            addScheduleResult.url=json.optString("url");
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return addScheduleResult;
    }

    /**
     * Plain holder for the two reply fields.
     */
    public static class AddScheduleResult{
        public String workId;
        public String url;
    }
}
