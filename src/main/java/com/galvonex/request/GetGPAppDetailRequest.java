/*
 * setParam takes several app ids already joined into one string, which goes out under the ids key.
 * Gson maps the reply into AppDetailResult, whose appList holds the AppItem entries.
 */
package com.galvonex.request;

import com.galvonex.domain.AppItem;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The details of the given group apps (ids joined with commas).
 */
public class GetGPAppDetailRequest extends PureJSONRequest<GetGPAppDetailRequest.AppDetailResult> {
    private String ids;

    public GetGPAppDetailRequest(Response.ResponseCallback<AppDetailResult> callback) {
        super(UrlUtils.buildUrl("openaccess/groupAppRest/getAppDetail"), callback);
    }

    public void setParam(String ids) {
        this.ids = ids;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Splitting is left to the server; this class never checks the separator or removes
        // duplicate ids.
        json.put("ids", ids);
        return json.toString();
    }

    @Override
    protected AppDetailResult parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, AppDetailResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class AppDetailResult {
        /**
         * Null, not empty, when the reply lacks appList.
         */
        public List<AppItem> appList;
    }
}
