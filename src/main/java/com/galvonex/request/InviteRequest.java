/*
 * Requests a short invitation link. setParams stores seven values and getParams maps them to
 * request parameters with snake_case keys. initUrl returns the address on the host URL, and parse
 * builds a ShareLinkInfo from the JSON reply, wrapping JSON errors in ParseException.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.util.UrlUtils;
import com.melvenix.android.util.UrlUtils2;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteRequest extends Request<ShareLinkInfo> {
    private String mOpenId;
	private String mEid;
	private String mType;

	private String mSourceType;
	private String mInvitePhone;
	private String mInviteName;
    private String mDynamicParam;

    public InviteRequest(Response.ResponseCallback<ShareLinkInfo> callback) {
        // No URL is given here, unlike the three-argument form; initUrl below returns it.
        super(0, callback);
    }

    @Override
    protected String initUrl() {
        return UrlUtils.buildHostUrl("/snsapi/invite/getShortLink.json");
    }

    public void setParams(String openId , String eid , String type , String sourceType, String invitePhone , String inviteName,String dynamicParam){
        this.mOpenId = openId;
        this.mEid = eid;
        this.mType = type;
        this.mSourceType = sourceType;
        this.mInvitePhone = invitePhone;
        this.mInviteName = inviteName;
        this.mDynamicParam = dynamicParam;
    }

    @Override
    protected ShareLinkInfo parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            ShareLinkInfo info = new ShareLinkInfo(object);
            return info;
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override   
    public Map<String, String> getParams() {
        Map<String,String> params = new HashMap<>();
        // openid, eid and source_type are always put, so they are present even when their values
        // are null; HashMap accepts null values.
        params.put("openid",mOpenId);
        params.put("eid",mEid);
        // TextUtils.isEmpty is true for both null and "", so the optional values are added only
        // when they have text.
        if(!TextUtils.isEmpty(mType)){
            params.put("type",mType);
        }
        params.put("source_type",mSourceType);
        if(!TextUtils.isEmpty(mInvitePhone)){
            params.put("invite_phone",mInvitePhone);
        }
        if(!TextUtils.isEmpty(mInviteName)){
            params.put("invite_name",mInviteName);
        }
        if(!TextUtils.isEmpty(mDynamicParam)){
            // Only dynamic_param is passed through UrlUtils2.encodeURL; the other values go in as
            // given.
            params.put("dynamic_param", UrlUtils2.encodeURL (mDynamicParam));
        }
        // A fixed value added to the parameters of every call.
        params.put("platform","Android");
        return params;
    }
}
