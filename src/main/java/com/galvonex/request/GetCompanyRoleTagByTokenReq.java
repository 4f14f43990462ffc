/*
 * Fetches the company role tags for the current enterprise. getPureJSON sends the user's open_eid
 * as eid, the headers carry the app key and the EnvConfig signature, and parse converts a JSON
 * array reply into CompanyRoleTagInfo objects.
 */
package com.galvonex.request;

import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.CompanyRoleTagInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCompanyRoleTagByTokenReq extends PureJSONRequest<List<CompanyRoleTagInfo>> {

    public GetCompanyRoleTagByTokenReq(Response.Listener<List<CompanyRoleTagInfo>> listener) {
        super(UrlUtils.buildUrl("/openaccess/newrest/getCompanyRoleTagByToken"), listener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("eid", Me.get().open_eid);
        return jObj.toString();
    }

    @Override
    protected List<CompanyRoleTagInfo> parse(String response) throws ParseException {
        // An empty response and an empty array both return null, so callers get null rather than
        // an empty list when there are no tags.
        try {
            if (StringUtils.isEmpty(response)) {
                return null;
            }
            List<CompanyRoleTagInfo> companyRoleInfos = new ArrayList<>();
            JSONArray jarr = new JSONArray(response);
            if (jarr.length() <= 0) {
                return null;
            }
            // Entries that are not JSON objects are skipped; for example, [{...}, 5, {...}] yields
            // two tags. If every entry is skipped, the result is an empty list, not null.
            for (int i = 0; i < jarr.length(); ++i) {
                JSONObject json = jarr.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                CompanyRoleTagInfo roleinfo = new CompanyRoleTagInfo(json);
                companyRoleInfos.add(roleinfo);
            }
            return companyRoleInfos;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
