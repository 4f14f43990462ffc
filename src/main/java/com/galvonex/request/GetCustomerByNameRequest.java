/*
 * setParams stores the company id, the paging values and the keyword, and getPureJSON writes them
 * as JSON. parse expects the reply to be a bare JSON array, which Gson maps to ContactItem
 * objects.
 */
package com.galvonex.request;

import com.galvonex.domain.ContactItem;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of the company's CRM customers whose name contains the keyword.
 */
public class GetCustomerByNameRequest extends PureJSONRequest<List<ContactItem>> {
    private String eid;
    private int page;
    private int pageSize;
    private String keyword;

    public GetCustomerByNameRequest(Response.ResponseCallback<List<ContactItem>> callback) {
        super(UrlUtils.buildUrl("openapi/third/v1/crmcommon/customer/searchByName"), callback);
    }

    public void setParams(String eid, int page, int pageSize, String keyword) {
        this.eid = eid;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        // page and pageSize are primitives, so they are always sent, as 0 when setParams was never
        // called; nothing here checks their range.
        json.put("page", page);
        json.put("pageSize", pageSize);
        json.put("keyword", keyword);
        return json.toString();
    }

    @Override
    protected List<ContactItem> parse(String data) throws ParseException {
        try {
            // The anonymous TypeToken subclass keeps the List<ContactItem> element type, which a
            // plain List.class would lose to erasure; an empty reply gives null, not an empty
            // list.
            return new Gson().fromJson(data, new TypeToken<List<ContactItem>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
