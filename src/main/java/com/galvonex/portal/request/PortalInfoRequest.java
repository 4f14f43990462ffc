/*
 * Requests the portal order info for the current enterprise. It sends the user's open_eid as the
 * eid parameter and parses the JSON reply into a PortalCtoModel.
 */
package com.galvonex.portal.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class PortalInfoRequest extends Request<PortalCtoModel> {

    public PortalInfoRequest(Response.Listener<PortalCtoModel> listener) {
        super(1, UrlUtils.buildUrl("/cloudportal/portalOrderRest/getPortalOrderInfoByEid"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("eid", Me.get().open_eid);
        return params;
    }

    @Override
    protected PortalCtoModel parse(String response) throws ParseException {
        try {
            // Any Gson failure, including a syntax error, becomes a ParseException. An empty body
            // makes Gson return null rather than throw.
            return new Gson().fromJson(response, PortalCtoModel.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
