/*
 * setParams sets a group id, an optional app id and keyword, a page size and a page number in one
 * call. getPureJSON writes all five, and parse maps the reply to AppMsgListResult, a page of
 * AppMsg items plus a flag telling whether more pages follow.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.domain.AppMsg;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of a group's app messages, optionally of one app and matching a keyword.
 */
public class GetListAppMsgRequest extends PureJSONRequest<GetListAppMsgRequest.AppMsgListResult> {
    private String groupId;
    private String appId;
    private String keyword;
    private int count;
    private int page;

    public GetListAppMsgRequest(Response.ResponseCallback<AppMsgListResult> callback) {
        super(UrlUtils.buildUrl("openaccess/groupAppRest/listAppMsg"), callback);
    }

    public void setParams(String groupId, String appId, String keyword, int count, int page) {
        this.groupId = groupId;
        this.appId = appId;
        this.keyword = keyword;
        this.count = count;
        this.page = page;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("appId", appId);
        // Passing null for appId or keyword leaves that key out of the body.
        json.put("keyword", keyword);
        // count and page are primitives and are always sent, as 0 if setParams was never called.
        json.put("count", count);
        json.put("page", page);
        return json.toString();
    }

    @Override
    protected AppMsgListResult parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, AppMsgListResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class AppMsgListResult {
        /**
         * Defaults to false when the reply lacks the key.
         */
        public boolean hasMore;
        public List<AppMsg> messages;
    }
}
