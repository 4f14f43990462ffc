/*
 * Searches networks by keyword for the current user, with paging. setKeywords, setBegin and
 * setCount fill the query, and getPureJSON adds the user id from Me and sends begin and count as
 * strings. parse turns the reply, a top-level JSON array, into CompanyContact objects.
 */
package com.galvonex.request;

import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNetworksRequest extends PureJSONRequest<List<CompanyContact>> {
    private String mKeywords;
    /**
     * Paging offset and page size; both stay 0 if their setters are not called.
     */
    private int mBegin;
    private int mCount;

    public SearchNetworksRequest(Response.ResponseCallback<List<CompanyContact>> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/newrest/searchnetworks"), responseCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", Me.get().getUserId());
        json.put("keywords", mKeywords);
        // Numbers go out as text: begin 20 and count 10 become "20" and "10".
        json.put("begin", String.valueOf(mBegin));
        json.put("count", String.valueOf(mCount));
        return json.toString();
    }

    @Override
    protected List<CompanyContact> parse(String result) throws ParseException {
        try {
            // The reply must be a bare JSON array; a JSON object, or any failure inside
            // getCompanyContacts, ends up as ParseException.
            JSONArray array = new JSONArray(result);
            return CompanyContact.getCompanyContacts(array);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setKeywords(String mKeywords) {
        this.mKeywords = mKeywords;
    }

    public void setBegin(int mBegin) {
        this.mBegin = mBegin;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }
}
