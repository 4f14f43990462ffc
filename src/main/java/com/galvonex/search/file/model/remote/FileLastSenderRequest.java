/*
 * Builds a paged JSON request to the file uploaders search endpoint and turns the reply's "list"
 * array into FileFilterOption entries. Callers set page, count and groupId before the request is
 * sent. A reply with no "list" array, or one that fails to parse, yields null instead of a list,
 * because the exception is caught and only printed.
 */
package com.galvonex.search.file.model.remote;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.file.filter.FileFilterOption;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileLastSenderRequest extends PureJSONRequest<List<FileFilterOption>> {
    public int page = 1;
    public int count = 10;
    public String groupId;

    public FileLastSenderRequest() {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/file/uploaders/search.action"), null);
    }

    public FileLastSenderRequest(Response.ResponseCallback<List<FileFilterOption>> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/file/uploaders/search.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // putOpt leaves groupId out while it is null; page and count always go in, defaulting to 1
        // and 10.
        obj.putOpt("count", count).putOpt("page", page).putOpt("groupId", groupId);
        return obj.toString();
    }

    @Override
    protected List<FileFilterOption> parse(String result) {
        List<FileFilterOption> list = null;
        try {
            JSONObject object = new JSONObject(result);
            list = JsonUtils.parseList(object.optJSONArray("list").toString(), FileFilterOption.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
