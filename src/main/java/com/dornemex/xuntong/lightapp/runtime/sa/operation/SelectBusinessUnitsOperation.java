/*
 * Lets a web page pick business units. handle reads the preselected units from the request's
 * params and starts the department picker with them and the multi-choice flag under
 * REQUEST_BUSINESS_UNITS. onActivityResult turns the picked units back into JSON and answers
 * through the inherited response. The request is marked pending first, so the page's answer comes
 * later, when the picker returns. A cancel answers with a user-cancel message, while an OK with no
 * units sends nothing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBusinessUnitsOperation extends BaseJsOperation implements ActivityResultListener {

	public SelectBusinessUnitsOperation(Activity activity) {
		super(activity);
	}

	@Override
	public void handle(BridgeRequest request, final JsResponse response) throws Exception {
		JSONObject reqObj = request.getParams();
		// Marking pending first keeps the bridge from answering right away; the null-params branch
		// clears the flag again so its failure goes back at once.
		response.setPending(true);
		if (reqObj == null) {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.js_bridge_2));
			response.setPending(false);
			return;
		} else {
			JSONArray selectBusinessUnits = null;
			try {
				// getJSONArray throws when the key is missing or not an array; the exception is
				// only printed and the array stays null, so the picker opens with no preselection.
				selectBusinessUnits = reqObj.getJSONArray("selectBusinessUnits");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<OrgInfo> orgInfos = new ArrayList<OrgInfo>();

			List<String> whiteList = new ArrayList<String>();
			if (selectBusinessUnits != null) {
				try {
					// Each entry becomes an OrgInfo for the picker's preselection, and its orgId
					// also goes into the whitelist. An entry that is not an object ends the loop
					// but keeps what was read before it: with three entries where the second is a
					// string, only the first is kept.
					for (int i = 0; i < selectBusinessUnits.length(); i++) {
						final JSONObject jSelectUnit = selectBusinessUnits.getJSONObject(i);
						OrgInfo orgInfo = new OrgInfo();
						orgInfo.setId(NetResponse.getString(jSelectUnit, "orgId"));
						orgInfo.setName(NetResponse.getString(jSelectUnit, "orgName"));
						orgInfos.add(orgInfo);
						whiteList.add(NetResponse.getString(jSelectUnit, "orgId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// optBoolean gives false when isMulti is absent, so single choice is the default.
			boolean isMulti = reqObj.optBoolean("isMulti");

			Bundle values = new Bundle();
			values.putBoolean("is_multiple_choice", isMulti);
			values.putBoolean("intent_is_from_selectorgs_bridge", true);
			values.putSerializable("INTENT_SELECT_ORGINFOS", (Serializable) orgInfos);
			values.putSerializable("extra_whitelist_lightapp", (Serializable) whiteList);
			values.putSerializable("intent_is_from_business_unit", true);
			values.putInt("intent_req_dept_types", 1);
			ActivityIntentTools.startActivityForResult(mActivity, DepartmentSelectActivity.class, values,
					RequestCodes.REQUEST_BUSINESS_UNITS);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCodes.REQUEST_BUSINESS_UNITS) {
			handleBusinessUnitResult(resultCode, data);
		}
		return false;
	}

	/**
	 * 处理部门单位返回结果
	 */
	private void handleBusinessUnitResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<OrgInfo> infos = (ArrayList<OrgInfo>) data.getSerializableExtra("intent_select_dept_list");
			JSONArray orgs = null;
			JSONObject result = null;
			// Only a non-empty pick builds result and orgs. An empty or missing list leaves both
			// null, so the check below returns without calling the response.
			if (infos != null && !infos.isEmpty()) {
				result = new JSONObject();
				orgs = new JSONArray();
				String orgId;
				String orgName;
				String personCount;
				for (OrgInfo orgInfo : infos) {
					try {
						orgId = orgInfo.getId();
						// personCount defaults to an empty string so the key is always present;
						// JSONObject.put with a null value would drop the key instead.
						personCount = "";
						if (orgInfo.personCount != null) {
							personCount = orgInfo.personCount;
						}
						orgName = orgInfo.name;

						JSONObject deptObj = new JSONObject();

						deptObj.put("orgId", orgId);
						deptObj.put("personCount", personCount);
						deptObj.put("orgName", orgName);
						orgs.put(deptObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (orgs == null || result == null) {
				return;
			}

			try {
				result.put("orgs", orgs);
				response.respond(result);
			} catch (JSONException e) {

				// A JSONException while adding the array fails the request silently with the
				// exception's message.
				response.failSilently(e.getMessage());
			}
		} else {
			response.failSilently(ResourceUtils.getString(R.string.user_cancel));
		}
	}
}
