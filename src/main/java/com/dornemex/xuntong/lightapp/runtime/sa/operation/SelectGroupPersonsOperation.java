/*
 * Lets a light-app script choose members of a group chat. handle checks groupId and limitCount,
 * builds a Bundle, and navigates through the Router to the group-person picker. The picker's
 * callback passes the chosen PersonDetail list to returnGroupPersons. That method turns each
 * person into an openId/name/avatarUrl object, plus a hashed wbUseId when one is present, and
 * responds with {"persons": [...]}. Failures and cancels go through failSilently on the response
 * field inherited from BaseJsOperation.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterResultCallback;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择群聊参与人查询，跳转到群聊参与人
 */
public class SelectGroupPersonsOperation extends BaseJsOperation {

    public SelectGroupPersonsOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest mRequest, final JsResponse response) throws Exception {
        JSONObject param = mRequest.getParams();
        // Missing params fail at once, before the response is marked pending.
        if (param == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        // From here the response is pending; the groupId check below still writes its error
        // directly onto it.
        response.setPending(true);
        // optInt gives 0 when limitCount is absent, and negative values are clamped to 0 below, so
        // -3 becomes 0.
        int maxSelectCount = param.optInt("limitCount");
        String groudId = param.optString("groupId");
        // optString returns "" for a missing groupId, which isEmpty catches.
        if (StringUtils2.isEmpty(groudId)) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.groudid_can_not_empty));
            return;
        }

        if (maxSelectCount < 0) {
            maxSelectCount = 0;
        }
        JSONArray selected = param.optJSONArray("selected");
        ArrayList<String> haveSelectOpenIds = null;
        if (selected != null) {
            haveSelectOpenIds = new ArrayList<>();
            for (int i = 0; i < selected.length(); i++){
                // Elements are cast straight to String, so an element of another JSON type would
                // throw ClassCastException out of handle.
                String s = (String) selected.opt(i);
                haveSelectOpenIds.add(s);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groudId);
        bundle.putBoolean("showSelectAll", false);
        bundle.putInt("maxSelectCount",maxSelectCount);
        bundle.putString("title", ResourceUtils.getString(R.string.choose_receive_person));
        // The preselected ids go into the bundle only when there is at least one, so an empty
        // selected array passes nothing.
        if (CollectionUtils.isNotEmpty(haveSelectOpenIds)) {
            bundle.putStringArrayList("selectedOpenIds", haveSelectOpenIds);
        }
        // The route's callback ends the request in one of two ways: onFailure for navigation
        // failure, or onResult with the picked people.
        Router.build(mActivity, "cloudhub://group_person/select/data/back")
                .withBundle(bundle)
                .navigate(new RouterResultCallback<List<PersonDetail>>() {

                    @Override
                    public void onFailure(Object o) {
                        // A navigation failure is reported silently with an empty message.
                        SelectGroupPersonsOperation.this.response.failSilently("");
                    }

                    @Override
                    public void onResult(boolean success, List<PersonDetail> personDetailsList) {
                        // A successful result with a null or empty list also fails silently with
                        // an empty message. Only success == false is reported as a user cancel.
                        if (success) {
                            if (CollectionUtils.isNotEmpty(personDetailsList)) {
                                returnGroupPersons(personDetailsList);
                                return;
                            }
                            SelectGroupPersonsOperation.this.response.failSilently("");
                        } else {
                            SelectGroupPersonsOperation.this.response.failSilently(ResourceUtils.getString(R.string.user_cancel));
                        }
                    }
                });
    }

    /**
     * Builds one JSON object per person that has an oid or an id and drops people with neither.
     */
    private void returnGroupPersons(final List<PersonDetail> resultList) {
        JSONArray personArray = new JSONArray();
        JSONObject personsObj;
        try {
            for (PersonDetail detail : resultList) {
                personsObj = new JSONObject();
                String oid = detail.oid;
                String name = detail.name;
                String photoUrl = detail.photoUrl;
                String mobile = "";
                if (!StringUtils2.isBlank(detail.defaultPhone)) {
                    mobile = detail.defaultPhone;
                }
                String id = detail.id;
                String remarkName = "";
                if (!StringUtils2.isBlank(detail.remark_name)) {
                    remarkName = detail.remark_name;
                }
                String remarkCompanyName = "";
                if (!StringUtils2.isBlank(detail.remark_companyname)) {
                    remarkCompanyName = detail.remark_companyname;
                }
                String wbupserid = "";
                // wbUserId is MD5-hashed and lowercased, so only the hex digest reaches the page,
                // under the key wbUseId.
                if (!StringUtils2.isEmpty(detail.wbUserId)) {
                    wbupserid = Md5Utils.encryptMD5ToString(detail.wbUserId).toLowerCase();
                }
                // 不能都没有，openId,id
                if (!StringUtils2.isBlank(oid) || !StringUtils2.isBlank(id)) {
                    // oid is preferred over id. For example, oid "" with id "p1" gives openId
                    // "p1", while oid "o1" with id "p1" gives "o1".
                    personsObj.put("openId", StringUtils2.isBlank(oid) ? id : oid);
                    personsObj.put("name", name);
                    // An empty photoUrl is replaced by AppConfig.getPhotoUrl(null).
                    personsObj.put("avatarUrl", StringUtils2.isEmpty(photoUrl) ? AppConfig.getPhotoUrl(null) : photoUrl);
                    if (!StringUtils2.isEmpty(wbupserid)) {
                        personsObj.put("wbUseId", wbupserid);
                    }
                    personArray.put(personsObj);
                }
            }

            // Even when every person was dropped, this sends {"persons": []}.
            if (personArray.length() >= 0) {
                JSONObject personsObject = new JSONObject();
                personsObject.put("persons", personArray);
                response.respond(personsObject);
            } else {
                AnalyticsUtils.traceEvent("selectPesron_noback", "toJumpSelectPersons");
                response.failSilently("");
            }
        } catch (Exception e) {
            // Exceptions are only logged under the tag WebActivity; this path writes nothing to
            // the response.
            Logger.e("WebActivity", "toJumpSelectPerson:" + e.getMessage());
        }
    }
}
