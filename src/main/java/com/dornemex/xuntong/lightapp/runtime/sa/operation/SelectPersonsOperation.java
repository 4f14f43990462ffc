/*
 * Lets a web page pick persons through DepartmentSelectActivity, filtered by blacklist and
 * whitelist ids from the request. handle collects the non-blank ids, puts only non-empty lists
 * into the bundle, and starts the picker with REQUEST_DEPARTMENT. On return, handlePersonsResult
 * merges the picked orgs (or the single department), plus any ids the picker returned under the
 * whitelist key, into one persons array. An OK always answers success with at least an empty
 * array, and a cancel answers with a user-cancel failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPersonsOperation extends BaseJsOperation implements ActivityResultListener {

	public SelectPersonsOperation(Activity activity) {
		super(activity);
	}

	@Override
	public void handle(BridgeRequest request, JsResponse ret) throws Exception {
		JSONObject reqObj = request.getParams();
		// Without params the response fails at once, before being marked pending.
		if (reqObj == null) {
			ret.setSuccess(false);
			ret.setError(ResourceUtils.getString(R.string.js_bridge_2));
			return;
		}
		ret.setPending(true);
		boolean isMulti = reqObj.optBoolean("isMulti");
		JSONArray blacklist = reqObj.optJSONArray("blacklist");
		JSONArray whitelist = reqObj.optJSONArray("whitelist");
		ArrayList<String> blackArr = null;
		if (blacklist != null) {
			blackArr = new ArrayList<String>();
			// Blank ids are dropped; for example, ["a", "", "b"] becomes [a, b].
			for (int i = 0; i < blacklist.length(); i++) {
				String id = blacklist.optString(i);
				if (StringUtils2.isBlank(id)) {
					continue;
				}
				blackArr.add(id);
			}
		}
		ArrayList<String> whiteArr = null;
		if (whitelist != null) {
			whiteArr = new ArrayList<String>();
			for (int i = 0; i < whitelist.length(); i++) {
				String id = whitelist.optString(i);
				if (StringUtils2.isBlank(id)) {
					continue;
				}
				whiteArr.add(id);
			}
		}
		Bundle values = new Bundle();
		values.putBoolean("is_multiple_choice", isMulti);
		// A list that ends up empty is not passed to the picker at all, the same as when the key
		// was absent.
		if (blackArr != null && !blackArr.isEmpty()) {
			values.putStringArrayList("extra_blacklist_lightapp", blackArr);
		}
		if (whiteArr != null && !whiteArr.isEmpty()) {
			values.putStringArrayList("extra_whitelist_lightapp", whiteArr);
		}

		ActivityIntentTools.startActivityForResult(mActivity, DepartmentSelectActivity.class, values, RequestCodes.REQUEST_DEPARTMENT);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A JSONException while building the result becomes a failure carrying its message.
		if (requestCode == RequestCodes.REQUEST_DEPARTMENT) {
			try {
				handlePersonsResult(resultCode, data);
			} catch (JSONException e) {
				response.fail(e.getMessage());
				response.sendResult();
			}
		}
		return false;
	}

	/**
	 * 处理联系人返回结果
	 */
	private void handlePersonsResult(int resultCode, Intent data) throws JSONException {
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<OrgInfo> infos = (ArrayList<OrgInfo>) data.getSerializableExtra("department_names_list");
			@SuppressWarnings("unchecked")
			ArrayList<String> ids = (ArrayList<String>) data.getSerializableExtra("extra_whitelist_lightapp");
			String departmentId = data.getStringExtra("department_id");
			String departmentName = data.getStringExtra("department_name");
			JSONArray persons = null;
			JSONObject result = null;
			// The picked list takes precedence over the single department extras, and entries with
			// a blank id are skipped.
			if (infos != null && !infos.isEmpty()) {
				result = new JSONObject();
				persons = new JSONArray();
				for (OrgInfo orgInfo : infos) {
					if (!(StringUtils2.isBlank(orgInfo.id))) {
						JSONObject personObj = new JSONObject();
						personObj.put("orgId", orgInfo.id);
						personObj.put("name", orgInfo.name);
						persons.put(personObj);
					}
				}
			} else if (!StringUtils2.isBlank(departmentId)) {
				result = new JSONObject();
				JSONObject personObj = new JSONObject();
				personObj.put("orgId", departmentId);
				personObj.put("name", departmentName);
				persons = new JSONArray();
				persons.put(personObj);
			}
			// Whitelist ids are added to the persons as well; an empty pick still answers
			// below with an empty persons list.
			if (ids != null && !ids.isEmpty()) {
				if (persons == null) {
					persons = new JSONArray();
				}
				for (String id : ids) {
					if (!(StringUtils2.isBlank(id))) {
						// Whitelist entries carry only orgId, with no name.
						JSONObject personObj = new JSONObject();
						personObj.put("orgId", id);
						persons.put(personObj);
					}
				}
			}
			// Defaults here make an OK with nothing picked still answer success with {"persons":
			// []}.
			if (persons == null) {
				persons = new JSONArray();
			}
			if (result == null) {
				result = new JSONObject();
			}
			result.put("persons", persons);
			response.setData(result);
			response.setSuccess(true);
		} else {
			response.fail(ResourceUtils.getString(R.string.user_cancel));
		}
		response.sendResult();
	}
}
