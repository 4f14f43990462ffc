/*
 * Lets a light-app script pick people from the organization tree. handle looks up any preselected
 * open ids as cached PersonDetail objects, stores them in the ObjectHolder2 singleton, and starts
 * OrganStructureActivity in select mode. When the activity returns OK, onActivityResult reads the
 * list the holder then contains. It clears both the holder and SelectedOrgIds, and
 * returnOrgPersons responds with {"persons": [...]}. Because the holder is shared singleton state,
 * handle must run before the result arrives, and each result empties it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.navorg.selectedOrgs.SelectedOrgIds;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择组织人员
 */
public class SelectOrgPersonsOperation extends BaseJsOperation implements ActivityResultListener{

    public SelectOrgPersonsOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest mRequest, JsResponse response) throws Exception {
        JSONObject param = mRequest.getParams();
        if (param == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        response.setPending(true);
        // isMulti defaults to true here, unlike the other pickers, and is passed on as
        // is_multiple_choice.
        boolean isSelectOrg = param.optBoolean("isMulti", true);
        String orgId = param.optString("orgId", "");
        boolean isOrgHideChildren = param.optBoolean("isOrgHideChildren", false);
        boolean isOrgHideParentList = param.optBoolean("isOrgHideParentList", false);
        JSONArray selectedPersons = param.optJSONArray("selectedPerson");
        boolean isShowMe = param.optBoolean("isShowMe", false);

        if (selectedPersons != null) {
            List<String> selectedPersonIds = new ArrayList<>();
            for (int i = 0; i < selectedPersons.length(); i++) {
                selectedPersonIds.add(selectedPersons.getString(i));
            }

            // Preselected ids are looked up by oid in PersonCacheHelper, so ids not in the cache
            // drop out of the preselection.
            LinkedList<PersonDetail> personDetails = PersonCacheHelper.getInstance()
                    .getByOids(selectedPersonIds);
            // The holder is set only when some people were found; otherwise it keeps whatever it
            // held before.
            if (!CollectionUtils2.isEmpty(personDetails)) {
                ObjectHolder2.getInstance().setObject(personDetails);
            }
        }

        Intent intent = new Intent();
        intent.setClass(mActivity, OrganStructureActivity.class);
        intent.putExtra("is_multiple_choice", isSelectOrg);
        intent.putExtra("intent_is_from_person_select", true);
        intent.putExtra("orgId", orgId);
        intent.putExtra("intent_is_selectmodel", true);
        intent.putExtra("intent_is_hide_children", isOrgHideChildren);
        intent.putExtra("intent_is_hide_parent_list", isOrgHideParentList);
        intent.putExtra("intent_is_showMe", isShowMe);
        intent.putExtra("intent_personcontact_bottom_text", ResourceUtils.getString(R.string.confirm));
        // Unlike the Bundle-based pickers, this Intent is built directly and started under
        // REQUEST_SELECT_ORG_PERSONS.
        mActivity.startActivityForResult(intent, RequestCodes.REQUEST_SELECT_ORG_PERSONS);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result delivered to this listener is treated as the
        // org-person pick.
        if (resultCode == Activity.RESULT_OK) {
            List<PersonDetail> resultList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            // The holder is emptied right after reading, and SelectedOrgIds is cleared, so the
            // next pick starts from empty shared state.
            ObjectHolder2.getInstance().setObject(null);
            SelectedOrgIds.getInstance().clear();
            if (resultList != null && resultList.size() > 0) {
                returnOrgPersons(resultList);
                return false;
            }
            // An OK result with no people fails silently with an empty message; any other result
            // code is reported as a user cancel.
            response.failSilently("");
        } else {
            response.failSilently(ResourceUtils.getString(R.string.user_cancel));
        }
        return false;
    }

    /**
     * Keeps only people with a non-blank oid and copies their status, jobTitle, department and
     * manager as-is.
     */
    private void returnOrgPersons(final List<PersonDetail> resultList) {
        JSONArray personArray = new JSONArray();
        JSONObject personsObj;
        try {
            for (PersonDetail detail : resultList) {
                personsObj = new JSONObject();
                String oid = detail.oid;
                String name = detail.name;
                String photoUrl = detail.photoUrl;
                // 不能没有openId
                if (!StringUtils2.isBlank(oid)) {
                    personsObj.put("openId", oid);
                    personsObj.put("name", name);
                    // For example, an empty photoUrl is replaced by AppConfig.getPhotoUrl(null).
                    personsObj.put("avatarUrl", StringUtils2.isEmpty(photoUrl) ? AppConfig.getPhotoUrl(null) : photoUrl);
                    personsObj.put("status", detail.status);
                    personsObj.put("jobTitle", detail.jobTitle);
                    personsObj.put("department", detail.department);
                    personsObj.put("manager", detail.manager);
                    personArray.put(personsObj);
                }
            }

            // When no person had an oid, the response is marked unsuccessful with null data and
            // sent directly instead of through failSilently.
            if (personArray.length() > 0) {
                JSONObject personsObject = new JSONObject();
                personsObject.put("persons", personArray);
                response.respond(personsObject);
            } else {
                response.setSuccess(false);
                response.setData(null);
                response.sendResult();
            }
        } catch (Exception e) {
            // Exceptions are only logged, so this path leaves the response without an answer.
            Logger.e("WebActivity", "SelectConcernPersonsOperation:" + e.getMessage());
        }
    }
}
