/*
 * Looks up a company network by its eid. It posts the open token and eid as JSON, with extra
 * appkey and signature headers, and reads the network's photo, name, member count and member-count
 * flag from the reply.
 */
package com.galvonex.request;

import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindNetworkInfoByEidRequestNew extends PureJSONRequest<CompanyContact> {
    /**
     * Must be assigned before the request is sent, because getPureJSON reads it at that point.
     */
    public String eid;

    public FindNetworkInfoByEidRequestNew(Response.ResponseCallback<CompanyContact> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/newrest/findNetworkInfoByEid"), responseCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The parent's headers are extended rather than replaced.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());

        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", EmpAccountManager.getInstance().getOpenToken());
        jsonObject.put("eid", eid);
        return jsonObject.toString();
    }

    @Override
    protected CompanyContact parse(String string) throws ParseException {
        try {
            CompanyContact companyContact = new CompanyContact();
            JSONObject jsonObject = new JSONObject(string);
            // These three fields use getString, so a reply missing any of them fails with
            // ParseException. allowMemberCount uses optBoolean and defaults to true when absent.
            companyContact.networkPhotoUrl = jsonObject.getString("networkPhotoUrl");
            companyContact.networkName = jsonObject.getString("networkName");
            companyContact.usercount = jsonObject.getString("userCount");
            companyContact.allowMemberCount = jsonObject.optBoolean("allowMemberCount", true);
            return companyContact;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
