/*
 * Has the same shape as the name search but filters by a find type instead of a keyword. setParams
 * stores the company id, oid, paging and findType, and parse uses Gson to map a bare JSON array to
 * ContactItem objects.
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
 * A page of the company's CRM customers: all, followed, mine or shared.
 */
public class GetCustomerListRequest extends PureJSONRequest<List<ContactItem>> {
    private String eid;
    private String oid;
    private int page;
    private int pageSize;
    /**
     * Expected to be one of the FIND_TYPE constants below, but nothing checks it, so any other int
     * is sent unchanged; it defaults to 0, FIND_TYPE_ALL.
     */
    private int findType;

    public GetCustomerListRequest(Response.ResponseCallback<List<ContactItem>> callback) {
        super(UrlUtils.buildUrl("openapi/third/v1/crmcommon/customer/list"), callback);
    }

    public void setParams(String eid, String oid, int page, int pageSize, int findType) {
        this.eid = eid;
        this.oid = oid;
        this.page = page;
        this.pageSize = pageSize;
        this.findType = findType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        json.put("oid", oid);
        json.put("page", page);
        json.put("pageSize", pageSize);
        json.put("findType", findType);
        return json.toString();
    }

    @Override
    protected List<ContactItem> parse(String data) throws ParseException {
        try {
            // A reply that is a JSON object rather than an array makes Gson throw, which surfaces
            // as ParseException.
            return new Gson().fromJson(data, new TypeToken<List<ContactItem>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Values for the findType argument of setParams; they are written into the body as plain
     * numbers.
     */
    public static final int FIND_TYPE_ALL = 0;
    public static final int FIND_TYPE_MY = 1;
    public static final int FIND_TYPE_FOLLOW = 2;
    public static final int FIND_TYPE_PART = 3;
}
