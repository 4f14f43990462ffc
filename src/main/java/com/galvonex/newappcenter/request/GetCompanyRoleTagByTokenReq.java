/*
 * Fetches the company role tags for the current user's open_eid and turns the JSON array reply
 * into CompanyRoleTagInfo objects. The body is built from the signed-in user at send time. The
 * headers follow the same app-key-plus-optional-signature pattern as the other requests in this
 * package.
 */
package com.galvonex.newappcenter.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.newappcenter.data.CompanyRoleTagInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCompanyRoleTagByTokenReq extends PureJSONRequest<List<CompanyRoleTagInfo>> {

    public GetCompanyRoleTagByTokenReq(Response.ResponseCallback<List<CompanyRoleTagInfo>> callback) {
        super(UrlUtils.buildUrl("/openaccess/newrest/getCompanyRoleTagByToken"), callback);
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

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Read when the body is built, so it reflects the user signed in at send time.
        json.put("eid", Me.get().open_eid);
        return json.toString();
    }

    @Override
    protected List<CompanyRoleTagInfo> parse(String string) throws ParseException {
        try {
            // An empty reply yields null rather than an empty list.
            if (StringUtils2.isEmpty(string)) return null;
            JSONArray mJsons = new JSONArray(string);
            List<CompanyRoleTagInfo> mData = null;

            // An empty array also yields null, because the list is created only when there is at
            // least one element; callers must handle null in both cases.
            if (0 < mJsons.length()) {
                mData = new ArrayList<>();
                for (int i = 0; i < mJsons.length(); i++) {
                    JSONObject temp = mJsons.optJSONObject(i);
                    // Entries that are not JSON objects are skipped; for example, [{..}, 5, {..}]
                    // produces two tags.
                    if (temp == null) continue;
                    CompanyRoleTagInfo info = new CompanyRoleTagInfo(temp);
                    mData.add(info);
                }
            }
            return mData;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
