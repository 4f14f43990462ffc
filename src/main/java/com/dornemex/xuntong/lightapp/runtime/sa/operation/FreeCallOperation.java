/*
 * Starts a free call to the person named by openId. An openId ending in USER_ID_SUFFIX is looked
 * up in the local person cache; any other openId is fetched from the server with a
 * PersonInfoRequest that carries the open token. If the person has a default phone,
 * FreeCallWaitingActivity starts with that phone and the person id, and the response succeeds with
 * null data. Missing parameters fail with js_bridge_2, a phone that cannot be found fails with
 * code 11902, and in the cache branch a missing person fails with code 11901.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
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

import org.json.JSONObject;

public class FreeCallOperation extends BaseJsOperation {
    public FreeCallOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest br, JsResponse resp) throws Exception {
        // Pending is set first. The cache branch answers before handle returns, and the server
        // branch answers from the network callback.
        resp.setPending(true);
        JSONObject params = br.getParams();

        if (params != null) {
            // optString yields "" for an absent key, so a missing openId is caught by the same
            // empty check.
            String openId = params.optString("openId");
            if (StringUtils2.isEmpty(openId)) {
                resp.setSuccess(false);
                resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
                resp.sendResult();
                return;
            }
            // The suffix alone decides between the local cache lookup and the server request.
            if (openId.endsWith(AppConfig.USER_ID_SUFFIX)) {
                PersonDetail person = PersonCacheHelper.getInstance().getPersonDetail(openId);
                if (person != null) {
                    if (!TextUtils.isEmpty(person.defaultPhone)) {
                        FreeCallWaitingActivity.start(mActivity,
                                person.defaultPhone, person.id);
                        resp.respond(null);
                    } else {
                        resp.setSuccess(false);
                        resp.setErrorCode(11902);
                        resp.setError(ResourceUtils.getString(R.string.js_bridge_6));
                        resp.sendResult();
                    }

                } else {
                    resp.setSuccess(false);
                    resp.setErrorCode(11901);
                    resp.setError(ResourceUtils.getString(R.string.js_bridge_7));
                    resp.sendResult();
                }



            } else {
                PersonInfoRequest req = new PersonInfoRequest();
                req.setOpenId(openId);
                req.setToken(EmpAccountManager.getInstance().getOpenToken());
                NetClient.send(
                        req,
                        new PersonInfoResponse(),
                        new NetCallback<NetResponse>() {

                            @Override
                            public void onResult(NetResponse result) {

                                // A finishing activity still answers here, with failSilently(""),
                                // so the response does not stay pending.
                                if (ActivityUtils.isActivityFinishing(mActivity)) {
                                    resp.failSilently("");
                                    return;
                                }
                                // A failed network call fails silently, with no error code or
                                // message.
                                if (!result.isOk()) {
                                    resp.failSilently("");
                                    return;
                                }
                                PersonInfoResponse response = (PersonInfoResponse) result;
                                PersonDetail personDetail = response
                                        .getPersonDetail();

                                // In this branch, both a null person and an empty default phone
                                // are answered with code 11902 and js_bridge_6.
                                if (personDetail == null
                                        || TextUtils
                                        .isEmpty(personDetail.defaultPhone)) {
                                    resp.setSuccess(false);
                                    resp.setErrorCode(11902);
                                    resp.setError(ResourceUtils.getString(R.string.js_bridge_6));
                                    resp.sendResult();
                                } else {
                                    FreeCallWaitingActivity.start(mActivity,
                                            personDetail.defaultPhone, personDetail.id);
                                    resp.respond(null);
                                }

                            }
                        });
            }
        } else {
            // A request with no params object fails with js_bridge_2.
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
            resp.sendResult();
        }
    }
}
