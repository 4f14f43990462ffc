/*
 * Serves the JS bridge request for picking people by role. handle reads the page's parameters,
 * marks the response pending and opens one of two role pages, both under request code
 * SELECT_PERSONS_IN_ROLE_ACTIVITY. onActivityResult sends that code to handleResult, which takes
 * the chosen PersonDetail list from the shared ObjectHolder2 slot, clears the slot and passes the
 * list on. returnPersons answers the page with a {"persons": [...]} object built only from the
 * picked people, with no server lookup.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.role.activitys.PersonContactRolesActivity;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;
import com.galvonex.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 官方api：选择岗位人员。
 *
 */
public class SelectPersonsInRoles extends BaseJsOperation implements ActivityResultListener {

	public SelectPersonsInRoles(Activity activity, Object... params) {
		super(activity, params);
	}

	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		JSONObject params = request.getParams();
		if (params == null) {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.js_bridge_2));
			return;
		}
		response.setPending(true);
		// ignore and selected become lists only when the array is present and non-empty; otherwise
		// null is placed in the extras. Entries are not filtered for blanks here.
		List<String> ignoreList = null;
		JSONArray ignoreArr = params.optJSONArray("ignore");
		if (ignoreArr != null && ignoreArr.length() > 0) {
			ignoreList = new ArrayList<String>();
			for (int m = 0; m < ignoreArr.length(); m++) {
				ignoreList.add(ignoreArr.optString(m).toString());
			}
		}

		List<String> selectedList = null;
		JSONArray selectArr = params.optJSONArray("selected");
		if (selectArr != null && selectArr.length() > 0) {
			selectedList = new ArrayList<String>();
			for (int m = 0; m < selectArr.length(); m++) {
				selectedList.add(selectArr.optString(m).toString());
			}
		}

		boolean isMulti = params.optBoolean("isMulti");
		String appIds = params.optString("appIds");
		boolean isshowme = params.optBoolean("isShowMe");
		String buttonTitle = params.optString("buttonTitle");
		int minSelected = params.optInt("minSelect", -1);
		// minSelect defaults to -1, while an absent maxSelect gives 0 since optInt is called
		// without a default.
		int maxSelect = params.optInt("maxSelect");
		// 是否显示回显的选中岗位。true，则跳原生页面，指定显示选中的岗位。
		boolean showSelectedRole = params.optBoolean("showSelectedRoles", false);
		String selectedRoleIds = params.optString("selectedRoleIds");
		Intent intent = new Intent();
		// showSelectedRoles opens the role page for the given selectedRoleIds. Otherwise the
		// role-groups page opens with appIds and the JS-bridge flag, and both pages receive the
		// same selection options.
		if (showSelectedRole) {
			// 原生页：显示选中的角色。
			intent.putExtra("intent_is_from_select_persons_in_role_js", true);
			intent.putExtra("intent_selected_role_ids", selectedRoleIds);

			intent.setClass(mActivity, PersonContactRolesActivity.class);
			intent.putExtra("intent_is_showme", isshowme);
			intent.putExtra("is_multiple_choice", isMulti);
			intent.putExtra("intent_from_mini_selected", minSelected);
			intent.putExtra("intent_from_ignores_person_ids", (Serializable) ignoreList);
			intent.putExtra("intent_from_selected_person_ids", (Serializable) selectedList);
			//这里设置了最大选择人数。
			intent.putExtra("intent_maxselect_person_count", maxSelect);
			intent.putExtra("intent_personcontact_bottom_text", buttonTitle);
		} else {
			intent.setClass(mActivity, RoleGroupsMainActivity.class);
			intent.putExtra("intent_is_showme", isshowme);
			intent.putExtra("is_multiple_choice", isMulti);
			intent.putExtra("intent_from_personcontact_selected", true);
			intent.putExtra("intent_req_appids", appIds);
			//这里设置了最大选择人数。
			intent.putExtra("intent_maxselect_person_count", maxSelect);
			intent.putExtra("intent_personcontact_bottom_text", buttonTitle);
			intent.putExtra("intent_from_ignores_person_ids", (Serializable) ignoreList);
			intent.putExtra("intent_from_selected_person_ids", (Serializable) selectedList);
			intent.putExtra("intent_from_js_bridge", true);
			intent.putExtra("intent_from_mini_selected", minSelected);
		}
		// Both pages return under one request code, so onActivityResult need not know which page
		// was shown.
		mActivity.startActivityForResult(intent, RequestCodes.SELECT_PERSONS_IN_ROLE_ACTIVITY);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the role request code is handled, and false is returned either way.
		if (requestCode == RequestCodes.SELECT_PERSONS_IN_ROLE_ACTIVITY) {
			handleResult(resultCode, data, true);
		}
		return false;
	}

	/***
	 * 处理回调结果
	 *
	 * @param resultCode
	 * @param data
	 */
	private void handleResult(final int resultCode, Intent data, boolean fromSelectPersonsInRole) {
		// Non-OK results fail silently with the user-cancel text.
		if (resultCode == Activity.RESULT_OK) {
			// The selection comes through the ObjectHolder2 singleton and is cleared right after
			// reading so it is not reused.
			List<PersonDetail> models = (List<PersonDetail>) ObjectHolder2.getInstance()
					.getObject();
			ObjectHolder2.getInstance().setObject(null);
			if (models != null && models.size() >= 0) {
				returnPersons(models);
			} else {
				response.failSilently("");
			}
		} else {
			response.failSilently(ResourceUtils.getString(R.string.user_cancel));
		}
	}

	/***
	 * 返回选择的人员
	 *
	 * @param models
	 */
	private void returnPersons(List<PersonDetail> models) {
		JSONArray array = new JSONArray();
		try {
			for (PersonDetail person : models) {
				String openId = person.oid;
				String name = person.name;
				String photoUrl = person.photoUrl;
				String eid = person.eid;
				// People without an openId are skipped rather than looked up, so the reply can
				// hold fewer entries than were picked.
				if (StringUtils2.isBlank(openId)) {
					continue;
				}
				JSONObject json = new JSONObject();
				json.put("openId", openId);
				json.put("name", name);
				json.put("eid", eid);
				// Each entry carries openId, name, eid and avatarUrl, using the default avatar
				// when photoUrl is empty. A null name or eid leaves that key out.
				json.put("avatarUrl", StringUtils2.isEmpty(photoUrl) ? AppConfig.getDefaultAvatarUrl(null) : photoUrl);
				array.put(json);
			}
			if (array.length() >= 0) {
				JSONObject result = new JSONObject();
				result.put("persons", array);
				response.respond(result);
			} else {
				response.failSilently("");
			}
		} catch (Exception e) {
			// Exceptions are only logged, and no reply is sent from here in that case.
			Logger.e("WebActivity", "toJumpSelectPersonInRoles:" + e.getMessage());
		}
	}
}
