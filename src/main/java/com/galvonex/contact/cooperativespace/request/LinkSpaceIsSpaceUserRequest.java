/*
 * Asks the server whether the current app user is a member of a work-circle space. The request
 * body is an empty JSON object, and the app key and signature headers are added to the base
 * headers. parse turns the raw response body into a Boolean.
 */
package com.galvonex.contact.cooperativespace.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：移动应用是否是工作圈成员
 * <p>
 * url : /api/linkspace/spaceUser/app/isSpaceUser
 */
public class LinkSpaceIsSpaceUserRequest extends PureJSONRequest<Boolean> {


    public LinkSpaceIsSpaceUserRequest(Response.ResponseCallback<Boolean> responseCallback) {
        super(UrlUtils.buildUrl("api/linkspace/spaceUser/app/isSpaceUser"), responseCallback);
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
        JSONObject remote = new JSONObject();
        return remote.toString();
    }

    @Override
    protected Boolean parse(String json) throws ParseException {
        try {
            // Only the exact body "Y" yields true; "y", "Yes" or "Y" with surrounding whitespace
            // all yield false. A null body throws inside the try and comes back as a
            // ParseException.
            if (json.equals("Y")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
