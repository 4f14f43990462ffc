/*
 * Asks the server whether mobile numbers are visible for a checkedPersonIds string and reduces the
 * reply to a Boolean. The same string is the request field and the key looked up in the response.
 * It must therefore be set through setCheckedPersonIds before sending.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验手机是否可见
 */

public class CheckMobileVisibleRangeByTokenRequest extends PureJSONRequest<Boolean> {
    private String checkedPersonIds;

    public CheckMobileVisibleRangeByTokenRequest(Response.ResponseCallback<Boolean> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/checkMobileVisibleRangeByToken"), callback);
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
        // A null value removes the key, which leaves an empty body.
        json.put("checkedPersonIds", checkedPersonIds);
        return json.toString();
    }

    @Override
    protected Boolean parse(String response) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Reads the response entry whose key equals checkedPersonIds, and a missing or
            // unconvertible value yields true. For example, {"p1":false} with checkedPersonIds
            // "p1" gives false, while {} gives true.
            return jsonObject.optBoolean(checkedPersonIds, true);
        } catch (Exception e) {
            // Text that is not a JSON object is raised as ParseException instead of falling back
            // to the default true.
            throw new ParseException(e);
        }
    }

    public void setCheckedPersonIds(String checkedPersonIds) {
        this.checkedPersonIds = checkedPersonIds;
    }
}
