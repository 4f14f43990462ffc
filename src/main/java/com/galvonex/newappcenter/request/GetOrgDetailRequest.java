/*
 * Requests details for a list of organisation IDs and parses the reply array into OrgDetail
 * objects carrying id, orgInfoId and name. setOrgIds must be called before the request is
 * executed, because getPureJSON joins that list into one comma-separated string.
 */
package com.galvonex.newappcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.newappcenter.data.OrgDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrgDetailRequest extends PureJSONRequest<List<OrgDetail>> {

    /**
     * Set through setOrgIds and read only when the body is built.
     */
    private List<String> mOrgIds;

    public GetOrgDetailRequest(Response.ResponseCallback<List<OrgDetail>> callback) {
        super(UrlUtils.buildUrl("/openaccess/org/getOrgs"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature());
        }
        return headers;
    }

    public void setOrgIds(List<String> orgIds) {
        this.mOrgIds = orgIds;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Append a comma after every ID, then trim the last one below.
        StringBuilder sb = new StringBuilder();
        for (String orgId : mOrgIds) {
            sb.append(orgId).append(",");
        }
        // Drop the trailing comma. ["a","b"] builds "a,b,", whose last comma sits at length - 1,
        // so it becomes "a,b". An empty list builds "", where lastIndexOf is -1, so the result
        // stays empty.
        if (sb.lastIndexOf(",") > 0 &&
                sb.lastIndexOf(",") == sb.length() - 1) {
            sb.setLength(sb.length() - 1);
        }
        json.put("orgIds", sb.toString());
        return json.toString();
    }

    @Override
    protected List<OrgDetail> parse(String string) throws ParseException {
        try {
            // Unlike the role-tag request, an empty array here yields an empty list, not null.
            List<OrgDetail> mData = new ArrayList<>();

            JSONArray sJsons = new JSONArray(string);

            for (int i = 0; i < sJsons.length(); i++) {
                OrgDetail orgDetail = new OrgDetail();
                // getJSONObject throws on an entry that is not an object, so one such element
                // fails the whole parse rather than being skipped.
                JSONObject json = sJsons.getJSONObject(i);

                // Missing keys become empty strings in the OrgDetail.
                String id = json.optString("id");
                String orgInfoId = json.optString("orgInfoId");
                String name = json.optString("name");

                orgDetail.setId(id);
                orgDetail.setName(name);
                orgDetail.setOrgInfoId(orgInfoId);

                mData.add(orgDetail);
            }
            return mData;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
