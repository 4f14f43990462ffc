/*
 * Fetches the CRM type names of an enterprise. The eid comes from setEid rather than from the
 * current user and is posted as "eid". The reply, a JSON array of strings, is parsed with Gson.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取企业的CRM类型列表
 */

public class GetCrmTypeRequest extends PureJSONRequest<List<String>> {
    public GetCrmTypeRequest(Response.ResponseCallback<List<String>> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getCrmType"), callback);
    }

    private String eid;

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("eid", eid);
        return data.toString();
    }

    @Override
    protected List<String> parse(String originJson) throws ParseException {
        final Gson gson = new Gson();
        try {
            // The anonymous TypeToken subclass keeps the List<String> type at runtime, so Gson
            // knows the element type. Any Gson failure becomes a ParseException.
            List<String> list = gson.fromJson(originJson, new TypeToken<List<String>>() {
            }.getType());
            return list;
        } catch (Exception e) {
            throw new ParseException(e);
        }

    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
