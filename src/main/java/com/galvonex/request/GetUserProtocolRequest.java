/*
 * Requests the current user's protocol record from a fixed gateway path, using an empty JSON
 * object as the body, and turns the reply into a ProtocolResult. parse reads the nested data
 * object and copies four fields from it into a UserProtocolInfo. That object is attached to the
 * result unless parsing throws, so it is present even when the reply or its data object is
 * missing.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.domain.UserProtocolInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProtocolRequest extends PureJSONRequest<GetUserProtocolRequest.ProtocolResult> {

    public GetUserProtocolRequest() {
        super(UrlUtils.buildUrl("gateway/openorg/protocol/getUserProtocolInfo"),null);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected ProtocolResult parse(String json) throws ParseException {
        ProtocolResult result = new ProtocolResult();
        UserProtocolInfo userProtocolInfo = new UserProtocolInfo();
        try{
            if (json != null) {
                JSONObject dataObject = new JSONObject(json).optJSONObject("data");
                if (dataObject != null) {
                    // Missing keys fall back to defaults: isAgree becomes true, the strings become
                    // empty and status becomes 0. For example, data {"protocolId":"p1"} gives
                    // isAgree true, an empty protocolUrl and status 0.
                    userProtocolInfo.isAgree = dataObject.optBoolean("isAgree",true);
                    userProtocolInfo.protocolId = dataObject.optString("protocolId");
                    userProtocolInfo.protocolUrl = dataObject.optString("protocolUrl");
                    userProtocolInfo.status = dataObject.optInt("status");
                }

            }

        }catch (Exception e){
            // Malformed JSON raises a ParseException here instead of returning the default values.
            throw new ParseException(e);
        }
        result.userProtocolInfo = userProtocolInfo;
        return result;
    }

    /**
     * Declared as an inner, non-static class, so each instance belongs to an enclosing request;
     * parse creates it that way.
     */
    public class ProtocolResult{
        public UserProtocolInfo userProtocolInfo;
    }
}
