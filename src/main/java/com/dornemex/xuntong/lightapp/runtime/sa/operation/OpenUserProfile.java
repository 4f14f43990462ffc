/*
 * Opens the profile screen for the person named by openId. An openId ending in USER_ID_SUFFIX
 * opens the user info screen directly. Any other openId is fetched from the server. The reply
 * opens XTUserInfoFragmentNewActivity when the person has a wbUserId, and the person info screen
 * otherwise. The parameter checks set a js_bridge_2 failure on the passed response without sending
 * it, while the server branch answers through the inherited response field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.PersonInfoResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;

import org.json.JSONObject;

/**
 * 查看个人信息(仅支持openId)
 *
 */
public class OpenUserProfile extends BaseJsOperation {

    public OpenUserProfile(Activity activity) {
        super(activity);
    }

    private void openByOpenId(BridgeRequest br, final JsResponse resp) {
        JSONObject params = br.getParams();
        if (params == null) {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
            // Only success and error are set here; no sendResult is called on this path.
            return;
        }
        String openId = params.optString("openId");
        // optString yields "" for an absent key, so a missing openId is rejected here as well.
        if (StringUtils2.isEmpty(openId)) {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // This marks the shared response field as pending, not resp. The failing branches above
        // therefore leave nothing pending. They only set a failure on resp.
        response.setPending(true);
        if (openId.endsWith(AppConfig.USER_ID_SUFFIX)) {
            // 云之家个人
            ActivityIntentTools.openUserInfoForResult(mActivity, openId, -1);
        } else {
            // 非云之家人员，查询扩展联系人
            PersonInfoRequest req = new PersonInfoRequest();
            req.setOpenId(openId);
            req.setToken(EmpAccountManager.getInstance().getOpenToken());
            NetClient.send(req, new PersonInfoResponse(),
                    new NetCallback<NetResponse>() {

                        @Override
                        public void onResult(NetResponse result) {
                            // If the activity is finishing, the callback returns without
                            // answering. A failed request fails the pending response.
                            if (ActivityUtils.isActivityFinishing(mActivity)) {
                                return;
                            }
                            if (!result.isOk()) {
                                OpenUserProfile.this.response.failSilently("");
                                return;
                            }
                            // The local variable named response shadows the inherited field, which
                            // is why the field is reached through OpenUserProfile.this below.
                            PersonInfoResponse response = (PersonInfoResponse) result;
                            PersonDetail personDetail = response.getPersonDetail();
                            if (personDetail == null) {
                                OpenUserProfile.this.response.failSilently("");
                            } else {
                                String wbUserId = personDetail.wbUserId;
                                if (!StringUtils2.isEmpty(wbUserId)) {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, XTUserInfoFragmentNewActivity.class);
                                    // 调用个人信息页,userId需要加后缀
                                    intent.putExtra("userId", wbUserId + AppConfig.USER_ID_SUFFIX);
                                    mActivity.startActivity(intent);
                                } else {
                                    ActivityIntentTools.openPersonInfoActivity(OpenUserProfile.this.mActivity, personDetail);
                                }
                                // Either screen counts as success, and the reply carries null
                                // data.
                                OpenUserProfile.this.response.respond(null);
                            }
                        }
                    });

        }
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // All handling is delegated; the parameter response is passed on as resp.
        openByOpenId(request, response);
    }

}
