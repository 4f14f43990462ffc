/*
 * Parses login endpoint responses into a LoginResult and, as part of parsing, pushes the returned
 * tokens and profile into app-wide stores. Subclasses supply only the path and the request body.
 * parse builds a LoginResult from the response text, parseExtras keeps the top-level "data"
 * object, and parseNetworkResponse uses that object to attach a result to a failed response.
 * LoginResult.decodeBody does the field mapping and writes to UserPrefs, AppConfig2,
 * NetRequestSender, NetworkManager, SensitiveInfoStore, the Me singleton and WechatLoginHelper's
 * static fields, so decoding any response changes the active session.
 */
package com.galvonex.account.login.request;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.account.login.auth.WechatLoginHelper;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录接口返回基类
 *
 */
public abstract class BaseLoginRequest extends PureJSONRequest<BaseLoginRequest.LoginResult> {

    private static final String TAG = "BaseLoginRequest";

    /**
     * Holds the top-level "data" object from the last body seen by parseExtras and stays on the
     * instance between calls; it becomes null when the body has no "data" object, and keeps its
     * old value when the body is not valid JSON.
     */
    private JSONObject dataObj;

    public BaseLoginRequest(String pathUrl,
                            Response.ResponseCallback<LoginResult> callback) {
        super(pathUrl, callback);
    }

    @Override
    protected LoginResult parse(String responseText) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            LoginResult result = new LoginResult();
            result.decodeBody(jsonObject);
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    @Override
    protected void parseExtras(String responseText) throws ParseException {
        try {
            dataObj = new JSONObject(responseText).optJSONObject("data");
        } catch (Exception e) {
            Logger.w(e.getMessage());
        }
    }

    @Override
    public Response<LoginResult> parseNetworkResponse(RawResponse response) {
        // A status code of 888 skips normal parsing and returns a ServerException with code 888
        // and the waf_intercept_error text.
        if (response.getStatusCode() == 888) {
            return Response.error(new ServerException(888, ResourceUtils.getString2(R.string.waf_intercept_error)));
        }
        Response<LoginResult> origin = super.parseNetworkResponse(response);
        // When the normal parse reports failure but a "data" object was captured, that object is
        // decoded and set as the result on the error response, so callers can still read fields
        // such as forceUrl or activeToken; this also runs decodeBody's store writes. If that
        // decode fails, the error goes back without a result and only a log entry is added.
        if (!origin.isSuccess() && dataObj != null) {
            try {
                origin.setResult(parse(dataObj.toString()));
            } catch (ParseException e) {
                Logger.w(e.getErrorMessage());
            }
        }
        return origin;
    }


    /**
     * Public fields are read directly by callers, private ones through the getters. A missing key
     * leaves an empty string, 0 or false, because decodeBody reads everything with org.json's opt
     * methods.
     */
    public static class LoginResult {

        /**
         * 是否是信任设备
         */
        public boolean trustedDevice = false;

        /**
         * 是否包含信任设备属性
         */
        public boolean hasTrustedDeviceFlag = false;

        private String token;
        public String activeToken;
        private String oauthToken;
        private String oauthTokenSecret;
        private String wbNetworkId;
        private String name;
        private String userName;
        private int identityType;
        private String orgId;
        private String oId;
        private String openId;
        private String eid;
        private String bizId;
        private String photoUrl;
        private String gender;
        public String bindedPhone;
        public String bindedEmail;
        public String wbUserId;
        public String unionId;
        public String wechatOpenId;
        public String accessToken;
        public String phone;

        private boolean bindWechat;
        private String phones;
        public String networkSubType;

        public String id;
        public String jobNo;
        public String jobTitle;
        public String oem;

        public String department;
        private String companyName;
        public JSONArray contacts;
        public JSONArray partTimeJobs;

        public int isAdmin;

        public String forceUrl;
        public String forceButtonMsg;
        public boolean resetPwd;
        public String originPassword;
        private int status;

        public int getIdentityType() {
            return identityType;
        }

        /**
         * Call only with a login payload, because each call overwrites shared session state, and
         * it writes empty strings for keys that are missing.
         */
        protected void decodeBody(JSONObject jsonObject) throws Exception {

            token = jsonObject.optString("token");
            orgId = jsonObject.optString("orgId");
            oId = jsonObject.optString("oId");
            openId = jsonObject.optString("openId");
            eid = jsonObject.optString("eid");
            bizId = jsonObject.optString("bizId");
            name = jsonObject.optString("name");
            userName = jsonObject.optString("userName");
            identityType = jsonObject.optInt("identityType");
            photoUrl = jsonObject.optString("photoUrl");
            gender = jsonObject.optString("gender");

            phones = jsonObject.optString("phones");
            wbUserId = jsonObject.optString("wbUserId");

            wbNetworkId = jsonObject.optString("wbNetworkId");
            unionId = jsonObject.optString("unionId");
            wechatOpenId = jsonObject.optString("wechatOpenId");
            accessToken = jsonObject.optString("accessToken");
            // Example: {"eid":"e1"} with no wbNetworkId gives a wbNetworkId of "e1", and that
            // value is the network id saved below.
            if(StringUtils2.isEmpty(wbNetworkId)){
                wbNetworkId = eid;//网络id为空时取 eid
            }

            oauthToken = jsonObject.optString("oauth_token");
            oauthTokenSecret = jsonObject.optString("oauth_token_secret");
            Logger.d("login", "NetworkId:" + wbNetworkId);
            // The same token pair and network id go to four holders: persistent prefs,
            // AppConfig2's pending slots, and the token state of NetRequestSender and
            // NetworkManager. This way both request stacks hold the new credentials for later
            // calls.
            UserPrefs.saveTokenAndNetwork(oauthToken, oauthTokenSecret, wbNetworkId);
            UserPrefs.saveWbUserId(wbUserId);
            AppConfig2.setPendingToken(oauthToken);
            AppConfig2.setPendingTokenSecret(oauthTokenSecret);
            AppConfig2.setPendingUserDomain(wbNetworkId);
            NetRequestSender.setTokenWithSecret(oauthToken, oauthTokenSecret);
            NetworkManager.getInstance().setTokenWithSecret(oauthToken, oauthTokenSecret);

            bindedPhone = jsonObject.optString("bindedPhone");
            if (TextUtils.isEmpty(bindedPhone)) {
                bindedPhone = jsonObject.optString("bindPhone");
            }
            bindedEmail = jsonObject.optString("bindedEmail");
            companyName = jsonObject.optString("companyName");
            department = jsonObject.optString("department");
            // Each array is stored as JSON text only when the key exists and holds an array;
            // otherwise the stored value is left as it was.
            if (jsonObject.has("contact")) {
                contacts = jsonObject.optJSONArray("contact");
                if (contacts != null) {
                    UserPrefs.saveContactLoginJson(contacts.toString());
                }
            }
            if (jsonObject.has("parttimejob")) {
                partTimeJobs = jsonObject.optJSONArray("parttimejob");
                if (partTimeJobs != null) {
                    UserPrefs.saveParttimeJobLoginJson(partTimeJobs.toString());
                }
            }
            bindWechat = jsonObject.optBoolean("isBindWechat");
            // Both first-login flags get the same value, and only when the key is present;
            // otherwise the earlier values stay.
            if (jsonObject.has("isMobileFirstLogin")) {
                UserPrefs.setMobileFirstLogin(jsonObject.optBoolean("isMobileFirstLogin"));
                UserPrefs.setMobileFirstLoginTwo(jsonObject.optBoolean("isMobileFirstLogin"));
            }

            networkSubType = jsonObject.optString("networkSubType");

            //处理个人空间
            String netSubType = jsonObject.optString("netSubType");
            // Personal space is on only when netSubType is "SPACE" and companyName equals the
            // my_yzj_space string; any other combination, including a missing netSubType, turns it
            // off.
            if (!StringUtils2.isEmpty(netSubType) && "SPACE".equals(netSubType) && TextUtils.equals(companyName, ResourceUtils.getString2(R.string.my_yzj_space))) {
                UserPrefs.setPersonalSpace(true);
            } else {
                UserPrefs.setPersonalSpace(false);
            }
            //  sp 本地存储
            SensitiveInfoStore.getSensitiveStore().encode("bind_phone", bindedPhone);
            SensitiveInfoStore.getSensitiveStore().encode("bind_email", bindedEmail);
            UserPrefs.savePhones(phones);
            UserPrefs.setAccountBindedWechat(bindWechat);

            //没有登录账号时，用绑定的手机或邮箱作为登录账号
            String loginAccount = UserPrefs.getLoginAccount();
            if (TextUtils.isEmpty(loginAccount)) {
                if (!TextUtils.isEmpty(bindedPhone)) {
                    loginAccount = bindedPhone;
                } else if (!TextUtils.isEmpty(bindedEmail)) {
                    loginAccount = bindedEmail;
                }
                UserPrefs.saveLoginAccount(loginAccount);
            }

            // In the shared Me object, openId fills both openId and id, and userId takes wbUserId
            // when it is non-empty, else openId.
            Me me = Me.get();
            me.openId = openId;
            me.id = openId;
            if (!TextUtils.isEmpty(wbUserId)) {
                me.userId = wbUserId;
            } else {
                me.userId = openId;
            }
            me.oId = oId;
            me.open_eid = eid;
            me.open_bizId = bizId;
            me.open_photoUrl = photoUrl;
            me.open_gender = gender;
            me.subType = networkSubType;
            //微信登陆
            WechatLoginHelper.userId = jsonObject.optString("userId");
            WechatLoginHelper.name = jsonObject.optString("name");
            WechatLoginHelper.photoUrl = jsonObject.optString("photoUrl");
            WechatLoginHelper.wechatToken = jsonObject.optString("doToken");
            WechatLoginHelper.wechatOpenId = jsonObject.optString("doTokenSecret");
            WechatLoginHelper.wechatUnionId = jsonObject.optString("wechatToken");
            activeToken = jsonObject.optString("activeToken");
            this.phone = jsonObject.optString("phone");
            // hasTrustedDeviceFlag is true only for a key that is present and non-null, and
            // trustedDevice keeps its default false otherwise. Example: {"isTrustedDevice":null}
            // gives false/false, and {"isTrustedDevice":true} gives true/true.
            if (jsonObject.has("isTrustedDevice")) {
                if (!jsonObject.isNull("isTrustedDevice")) {
                    this.trustedDevice = jsonObject.optBoolean("isTrustedDevice");
                    this.hasTrustedDeviceFlag = true;
                } else {
                    hasTrustedDeviceFlag = false;
                }
            } else {
                hasTrustedDeviceFlag = false;
            }
            this.oem = jsonObject.optString("oem");
            this.id = jsonObject.optString("id");
            this.jobNo = jsonObject.optString("jobNo");
            this.jobTitle = jsonObject.optString("jobTitle");
            this.isAdmin = jsonObject.optInt("isAdmin", 0);

            forceUrl = jsonObject.optString("forceUrl");
            forceButtonMsg = jsonObject.optString("forceButtonMsg");

            resetPwd = jsonObject.optBoolean("resetPwd", false);
            originPassword = jsonObject.optString("originPassword");
            status = jsonObject.optInt("status");
        }

        public String getToken() {
            return token;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getName() {
            return name;
        }

        public String getOid() {
            return oId;
        }

        public String getEid() {
            return eid;
        }

        public String getBizId() {
            return bizId;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getGender() {
            return gender;
        }

        public String getUserName() {
            return userName;
        }

        public String getCompanyName() {
            return companyName;
        }

        public int getStatus() {
            return status;
        }
    }
}
