/*
 * Invites contacts by card. setParams stores the invite type, group, phone map, remark list, CRM
 * type, CRM company and an image id. getPureJSON turns them into one JSON body, and parse returns
 * the reply as a JSONObject. The fields are read only when the body is built, so setParams must
 * run first.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteByCardRequest extends PureJSONRequest<JSONObject> {
    private String mInviteType;
    private String mGroupId;
    private Map<String,String> mPhones;
    private List<LoginContact> mCustomRemark;
    private String mCrmType;
    private String mImgId;
    private String mCrmCompany;

    public InviteByCardRequest(Response.ResponseCallback<JSONObject> callback) {
        super(UrlUtils.buildUrl("/openaccess/extcontact/invitebycard"), callback);
    }


    public void setParams(String inviteType,String groupId,Map<String,String> phones,List<LoginContact> customRemark,String crmType,String crmCompany,String imgId){
        this.mInviteType = inviteType;
        this.mGroupId = groupId;
        this.mPhones = phones;
        this.mCustomRemark = customRemark;
        this.mCrmType = crmType;
        this.mCrmCompany = crmCompany;
        this.mImgId = imgId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("invitetype",this.mInviteType);
        obj.put("groupid",this.mGroupId);
        if(null != mPhones){
            // Gson serialises the map to a string, which is stored as a string value rather than a
            // nested object. For example, {"x":"123"} becomes "phones":"{\"x\":\"123\"}";
            // customRemark is handled the same way.
            obj.put("phones",new Gson().toJson(mPhones));
        }
        if(null != mCustomRemark){
            obj.put("customRemark",new Gson().toJson(mCustomRemark));
        }
        // invitetype, groupid and crmType are put without a null check. Because put drops a key
        // whose value is null, these keys disappear when unset, just like the guarded fields.
        obj.put("crmType",this.mCrmType);
        if(null != mCrmCompany){
            obj.put("crmCompany",this.mCrmCompany);
        }
        if(null != mImgId){
            // The image id goes out under the key picId.
            obj.put("picId",mImgId);
        }
        return obj.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }


    @Override
    protected JSONObject parse(String json) throws ParseException {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed replies are printed and become null instead of raising ParseException.
            e.printStackTrace();
            return null;
        }
    }
}
