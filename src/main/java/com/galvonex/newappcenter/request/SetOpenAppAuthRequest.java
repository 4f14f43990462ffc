/*
 * Builds the body for the set-open-app-auth endpoint from eight values the caller sets one by one,
 * and does not parse the reply. The request carries the shared app key and, when available, a
 * runtime signature. The three ID fields are passed in as ready-made strings, whereas
 * GetOrgDetailRequest joins its list itself.
 */
package com.galvonex.newappcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetOpenAppAuthRequest extends PureJSONRequest<Void> {

    private String mOpenType;
    private String mEId;
    private String mAppId;
    /**
     * Already-joined strings; no splitting or joining happens in this class.
     */
    private String mPersonIds;
    private String mRoleIds;
    private String mOrgIds;
    /**
     * Primitive ints default to 0, so state and auto are always in the body, as 0 when never set.
     */
    private int mState;
    private int mAuto;

    public SetOpenAppAuthRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/setOpenAppAuth"), callback);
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

    public void setOpenType(String openType) {
        mOpenType = openType;
    }

    public void setEId(String EId) {
        mEId = EId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setPersonIds(String personIds) {
        mPersonIds = personIds;
    }

    public void setRoleIds(String roleIds) {
        mRoleIds = roleIds;
    }

    public void setOrgIds(String orgIds) {
        mOrgIds = orgIds;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setAuto(int auto) {
        mAuto = auto;
    }

    @Override
    public String getPureJSON() throws JSONException {

        JSONObject json = new JSONObject();
        // String fields left unset are null, and org.json's put drops null values, so those keys
        // are missing from the body rather than sent as null.
        json.put("openType", mOpenType);
        json.put("eid", mEId);
        json.put("appId", mAppId);
        json.put("orgIds", mOrgIds);
        json.put("personIds", mPersonIds);
        json.put("roleIds", mRoleIds);
        json.put("state", mState);
        json.put("auto", mAuto);
        return json.toString();
    }

    @Override
    protected Void parse(String string) throws ParseException {
        // Success delivers null; only the success or failure outcome reaches the callback.
        return null;
    }
}
