/*
 * Lets a web page pick departments from a tree the page supplies itself. handle converts
 * originalData into OrgInfo objects for the picker, passes the preselected orgs as both
 * preselection and whitelist, and starts DepartmentSelectActivity with REQUEST_DEPARTMENT; without
 * originalData it fails at once. On return, handleDepartmentResult builds an orgs array from the
 * picked list, or from a single department id and name, and sends it.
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
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartmentOperation extends BaseJsOperation implements ActivityResultListener {

	public SelectDepartmentOperation(Activity activity) {
		super(activity);
	}

	@Override
	public void handle(BridgeRequest request, final JsResponse ret) throws Exception {
		JSONObject reqObj = request.getParams();
		// Without params the response fails at once, before being marked pending.
		if (reqObj == null) {
			ret.setSuccess(false);
			ret.setError(ResourceUtils.getString(R.string.js_bridge_2));
			return;
		}
		ret.setPending(true);
		boolean isMulti = reqObj.optBoolean("isMulti");
		JSONArray originalData = reqObj.optJSONArray("originalData");
		JSONArray selectedOrgs = reqObj.optJSONArray("selectedOrgs");
		List<OrgInfo> orgInfos = new ArrayList<OrgInfo>();
		List<String> whiteArr = new ArrayList<String>();
		if (selectedOrgs != null) {
			for (int i = 0; i < selectedOrgs.length(); i++) {
				// getJSONObject throws JSONException for a non-object entry, and that exception
				// leaves handle after the response has already been marked pending.
				final JSONObject jSelectOrg = selectedOrgs.getJSONObject(i);
				OrgInfo orgInfo = new OrgInfo();
				orgInfo.setId(NetResponse.getString(jSelectOrg, "orgId"));
				orgInfo.setName(NetResponse.getString(jSelectOrg, "orgName"));
				orgInfos.add(orgInfo);
				whiteArr.add(NetResponse.getString(jSelectOrg, "orgId"));
			}
		}
		if (originalData != null) {
			@SuppressWarnings("unchecked")
			ArrayList<OrgInfo> infos = (ArrayList<OrgInfo>) JsonUtils.fromJsonList(originalData.toString(), OrgInfo.class);
			Bundle values = new Bundle();
			values.putBoolean("is_multiple_choice", isMulti);
			values.putSerializable("DIYOrgData", infos);
			values.putSerializable("INTENT_SELECT_ORGINFOS", (Serializable) orgInfos);
			values.putSerializable("extra_whitelist_lightapp", (Serializable) whiteArr);
			ActivityIntentTools.startActivityForResult(mActivity, DepartmentSelectActivity.class, values, RequestCodes.REQUEST_DEPARTMENT);
		} else {
			// A missing originalData answers immediately with a failure, since the picker has no
			// tree to show.
			ret.fail("原始数据为空！");
			ret.sendResult();
		}

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCodes.REQUEST_DEPARTMENT) {
			try {
				handleDepartmentResult(resultCode, data);
			} catch (JSONException e) {
				response.fail(e.getMessage());
				response.sendResult();
			}
		}
		return false;
	}

	/**
	 * 处理部门返回结果
	 */
	private void handleDepartmentResult(int resultCode, Intent data) throws JSONException {
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<OrgInfo> infos = (ArrayList<OrgInfo>) data.getSerializableExtra("department_names_list");
			String departmentId = data.getStringExtra("department_id");
			String departmentName = data.getStringExtra("department_name");
			JSONArray orgs = null;
			JSONObject result = null;
			// The picked list takes precedence; the single department id and name extras are used
			// only when the list is missing or empty. Entries with a blank id are skipped, so a
			// list of two where one id is blank gives an orgs array of one.
			if (infos != null && !infos.isEmpty()) {
				result = new JSONObject();
				orgs = new JSONArray();
				for (OrgInfo orgInfo : infos) {
					if (!(StringUtils2.isBlank(orgInfo.id))) {
						JSONObject deptObj = new JSONObject();
						deptObj.put("orgId", orgInfo.id);
						deptObj.put("name", orgInfo.name);
						orgs.put(deptObj);
					}
				}
			} else if (!StringUtils2.isBlank(departmentId)) {
				result = new JSONObject();
				JSONObject deptObj = new JSONObject();
				deptObj.put("orgId", departmentId);
				deptObj.put("name", departmentName);
				orgs = new JSONArray();
				orgs.put(deptObj);
			}
			// Neither a list nor a department id: this returns before sendResult, so nothing is
			// sent.
			if (orgs == null) {
				return;
			}
			result.put("orgs", orgs);
			response.setData(result);
			response.setSuccess(true);
		} else {
			response.fail(ResourceUtils.getString(R.string.user_cancel));
		}
		response.sendResult();
	}
}
