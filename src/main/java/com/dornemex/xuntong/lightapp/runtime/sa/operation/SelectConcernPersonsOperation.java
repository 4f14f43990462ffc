/*
 * Lets a web page pick persons from the organisation structure, with preselected and ignored ids.
 * handleRequest copies the request's options into fields, then, on the UI thread, loadPersons
 * shows a loading dialog and looks up the preselected ids in the person cache on a background
 * task. Success and failure of that task both open the picker with whatever was found, passing the
 * list through the ObjectHolder2 singleton rather than the intent. When the picker returns,
 * handleOrgResult reads the holder, clears it, and answers with the persons or a silent failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectConcernPersonsOperation extends BaseJsOperation implements ActivityResultListener {
	/**
	 * Options copied from the request by handleRequest and read later by openOrgStructure and
	 * loadPersons. The two id lists are only replaced when their key is present, so a later
	 * request without the key reuses the earlier list.
	 */
	private boolean multiChoice;
	private List<String> ignoredIds;
	private List<String> selectedIds;
	private boolean isShowMe;
	private int concernType;

	public SelectConcernPersonsOperation(Activity activity, Object... arr) {
		super(activity, arr);
	}

	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		try {
			// Any exception from handleRequest is printed and swallowed, so handle itself never
			// throws.
			handleRequest(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送选择的联系人
	 */
	private void sendPersons(List<PersonDetail> persons) {
		JSONArray personsArray = new JSONArray();
		try {
			String openId;
			String name;
			String icon;
			for (PersonDetail person : persons) {
				openId = person.oid;
				name = person.name;
				icon = person.photoUrl;
				// Persons without an openId are skipped.
				if (StringUtils2.isBlank(openId)) {
					continue;
				}
				JSONObject personObj = new JSONObject();
				personObj.put("openId", openId);
				personObj.put("name", name);
				// An empty photo URL is replaced by the default avatar URL.
				personObj.put("avatarUrl", StringUtils2.isEmpty(icon) ? AppConfig.getDefaultAvatarUrl(null) : icon);
				personObj.put("status", person.status);
				personObj.put("jobTitle", person.jobTitle);
				personObj.put("department", person.department);
				personObj.put("manager", person.manager);
				personsArray.put(personObj);
			}
			// If every person was skipped, the page gets a failure with null data rather than an
			// empty list.
			if (personsArray.length() > 0) {
				JSONObject result = new JSONObject();
				result.put("persons", personsArray);
				response.respond(result);
			} else {
				response.setSuccess(false);
				response.setData(null);
				response.sendResult();
			}
		} catch (Exception e) {
			Logger.e("WebActivity", "SelectConcernPersonsOperation:" + e.getMessage());
		}

	}

	/**
	 * 打开服务组织选择
	 */
	private void openOrgStructure(List<PersonDetail> persons) {
		Intent selectPersons = new Intent();
		selectPersons.setClass(mActivity, OrganStructureActivity.class);
		selectPersons.putExtra("is_multiple_choice", multiChoice);
		selectPersons.putExtra("intent_is_from_person_select", true);
		selectPersons.putExtra("intent_is_showMe", isShowMe);
		selectPersons.putExtra("intent_is_from_select_concernpersons", true);
		selectPersons.putExtra("intent_concernPersons_type", concernType);
		selectPersons.putExtra("intent_is_selectmodel", true);
		if (ignoredIds != null) {
			selectPersons.putStringArrayListExtra("intent_select_persons_blacklist", (ArrayList<String>) ignoredIds);
		}
		// The preselected list goes through the singleton holder; handleOrgResult reads back
		// whatever the holder holds when the picker returns OK.
		ObjectHolder2.getInstance().setObject(persons);
		selectPersons.putExtra("intent_isfrom_light_app_selectPerson", false);
		mActivity.startActivityForResult(selectPersons, RequestCodes.REQUEST_ORG_STRUCTURE);
	}

	/**
	 * 加载联系人
	 */
	public void loadPersons() {
		// A finishing activity gets no dialog and no picker.
		if (ActivityUtils.isActivityFinishing(mActivity)) {
			return;
		}

		LoadingDialogHelper.getInstance().showLoading(mActivity, mActivity.getString(R.string.contact_please_wait));
		BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
			// Filled on the background thread and read in success or fail. It stays null when no
			// ids were selected.
			List<PersonDetail> persons = null;

			@Override
			public void run(Object param) throws AbsException {
				if (selectedIds != null && !selectedIds.isEmpty()) {
					persons = PersonCacheHelper.getInstance().getByOids(selectedIds);
				}
			}

			@Override
			public void success(Object result) {
				if (ActivityUtils.isActivityFinishing(mActivity)) {
					return;
				}
				LoadingDialogHelper.getInstance().dismissLoading();
				openOrgStructure(persons);
			}

			@Override
			public void fail(Object result, AbsException exception) {
				if (ActivityUtils.isActivityFinishing(mActivity)) {
					return;
				}
				LoadingDialogHelper.getInstance().dismissLoading();
				openOrgStructure(persons);

			}
		});
	}

	/**
	 * 处理请求
	 */
	public void handleRequest(BridgeRequest request, JsResponse ret) {
		JSONObject reqObj = request.getParams();
		// Without params the response fails at once, before being marked pending.
		if (reqObj == null) {
			ret.setSuccess(false);
			ret.setError(ResourceUtils.getString(R.string.js_bridge_2));
			return;
		}

		ret.setPending(true);

		multiChoice = reqObj.optBoolean("isMulti");
		isShowMe = reqObj.optBoolean("isShowMe");
		concernType = reqObj.optInt("concernType");
		JSONArray idsArray = null;
		if (reqObj.optJSONArray("ignore") != null) {
			idsArray = reqObj.optJSONArray("ignore");
		}
		if (idsArray != null) {
			ignoredIds = new ArrayList<String>();
			// Blank ids are dropped; for example, ["u1", "", "u2"] gives [u1, u2].
			for (int i = 0; i < idsArray.length(); i++) {
				String id = idsArray.optString(i);
				if (StringUtils2.isBlank(id)) {
					continue;
				}
				ignoredIds.add(id);
			}
		}

		idsArray = reqObj.optJSONArray("selected");
		if (idsArray != null) {
			selectedIds = new ArrayList<String>();
			for (int i = 0; i < idsArray.length(); i++) {
				String id = idsArray.optString(i);
				if (StringUtils2.isBlank(id)) {
					continue;
				}
				selectedIds.add(id);
			}
		}
		// loadPersons shows a dialog and starts an activity, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadPersons();
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result passed in is handled, without checking the request code.
		handleOrgResult(resultCode, data);
		return false;
	}

	/**
	 * 处理组织结构返回结果
	 */
	private void handleOrgResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<PersonDetail> persons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
			// Clearing the holder right away means a later pick does not see this list.
			ObjectHolder2.getInstance().setObject(null);
			// An OK with nothing in the holder fails silently with an empty message.
			if (persons == null || persons.size() <= 0) {
				response.failSilently("");
				return;
			}
			sendPersons(persons);
		} else {
			response.failSilently(ResourceUtils.getString(R.string.user_cancel));
		}
	}
}
