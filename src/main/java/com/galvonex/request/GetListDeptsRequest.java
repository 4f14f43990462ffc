/*
 * Fetches the signed-in user's department list. The constructor fixes the server path, getPureJSON
 * supplies an empty object as the request JSON, and parse turns the reply text into a Result
 * through Gson.
 */
package com.galvonex.request;

import com.galvonex.domain.DepartmentInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The departments of the signed-in user, with their group ids.
 */
public class GetListDeptsRequest extends PureJSONRequest<GetListDeptsRequest.Result> {

    public GetListDeptsRequest(Response.ResponseCallback<Result> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/listDepts"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected Result parse(String data) throws ParseException {
        try {
            // Gson returns null for empty text and leaves depts null when the key is absent.
            // Malformed JSON throws a RuntimeException, which is rethrown as ParseException.
            return new Gson().fromJson(data, Result.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class Result {
        public List<DepartmentInfo> depts;
    }
}
