/*
 * Asks the crmUser endpoint whether the given eid and oid belong to a CRM user and delivers the
 * answer as a Boolean. Both ids are fixed in the constructor and serialized by getPureJSON. parse
 * reads the whole reply as a bare JSON boolean.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验是否为 CRM 用户
 */
public class CheckCrmUserRequest extends PureJSONRequest<Boolean> {

    private String mEid;
    private String mOid;

    public CheckCrmUserRequest(String eid, String oid, Response.ResponseCallback<Boolean> callback) {
        super(UrlUtils.buildApiUrl("/openapi/third/v1/crmcommon/index/crmUser"), callback);
        this.mEid = eid;
        this.mOid = oid;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid", mEid);
        jsonObject.put("oid", mOid);
        return jsonObject.toString();
    }

    @Override
    protected Boolean parse(String originJson) throws ParseException {
        // Any failure while Gson converts the payload is wrapped in ParseException, so the
        // callback receives a parse error instead of an unchecked exception escaping.
        try {
            Gson gson = new Gson();
            return gson.fromJson(originJson, boolean.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
