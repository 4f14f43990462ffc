/*
 * Chat-record search request. Its JSON object is sent as the body to the in-group text search
 * endpoint, and the reply is mapped directly onto SearchInfoResult with a default Gson. Fields
 * come from the constructor's object or are added through put() before the request is queued.
 */
package com.galvonex.search.ingroup.model.remote;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfoResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupChatRecordRequest extends PureJSONRequest<SearchInfoResult> {

    /**
     * Serialized again on each getPureJSON() call, so put() changes made before sending are
     * included.
     */
    private JSONObject paramObj;


    public SearchGroupChatRecordRequest(Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), callback);
        paramObj = new JSONObject();
    }

    public SearchGroupChatRecordRequest(Response.ResponseCallback<SearchInfoResult> callback, JSONObject jsonObject) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), callback);
        paramObj = jsonObject;
    }

    @Override
    public String getPureJSON() throws JSONException {
        Logger.d("asos", "SearchGroupChatRecordRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    /**
     * An empty or null body gives a null result rather than an error. Malformed JSON or mapping
     * failures are rethrown as ParseException.
     */
    @Override
    protected SearchInfoResult parse(String result) throws ParseException {
        try {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            return new Gson().fromJson(result, SearchInfoResult.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * A JSONException is only printed, so a failed put leaves the body without that key.
     */
    public void put(String key, String value) {
        try {
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
