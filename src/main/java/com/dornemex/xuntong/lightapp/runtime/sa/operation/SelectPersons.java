/*
 * Serves the JS bridge request for picking people. handle reads the page's parameters, marks the
 * response pending and starts either the outside-friends picker or the contact picker for a
 * result. onActivityResult routes the returning request code to handleResult, which takes the
 * picked PersonDetail list from the shared ObjectHolder2 slot and hands it to returnPersons.
 * returnPersons turns people into JSON through buildPersonJson and sends some of them to a
 * GetPersonInfosRequest lookup: those without an openId, or everyone when needEmail is set. It
 * answers the page with a {"persons": [...]} object, either at once or from the network callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.GetPersonInfosRequest;
import com.dornemex.eas.eclite.message.openserver.GetPersonInfosResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择人员。
 *
 */
public class SelectPersons extends BaseJsOperation implements ActivityResultListener {

	// 是否需要返回邮箱；为true时所有人员都按id向服务端查询。
	boolean needEmail;

	public SelectPersons(Activity activity) {
		super(activity);
	}

	/**
	 * Builds one person's JSON for the page, or returns null when both oid and id are blank so the
	 * caller skips that entry. Blank phone and remark fields become empty strings. A null name,
	 * oid or eid leaves that key out, because org.json's put removes the key on a null value.
	 * Contact-detail keys are added only when needContactDetails is true, the hashed wbUserId only
	 * when needWbUserId is true and the hash is non-empty, and the email argument only when the
	 * needEmail field is set.
	 */
	private JSONObject buildPersonJson(PersonDetail person, boolean needContactDetails,
									   boolean needWbUserId, String email) {

		JSONObject json = new JSONObject();
		String openId = person.oid;
		String name = person.name;
		String photoUrl = person.photoUrl;
		String phone = StringUtils2.isBlank(person.defaultPhone) ? "" : person.defaultPhone;
		String personId = person.id;
		String eid = person.eid;
		String remarkName = StringUtils2.isBlank(person.remark_name) ? "" : person.remark_name;
		String remarkCompanyName = StringUtils2.isBlank(person.remark_companyname) ? "" : person.remark_companyname;
		// md5加密,并且转成小写字母
		String encodeWbUserId = StringUtils2.isEmpty(person.wbUserId) ? "" : Md5Utils.encryptMD5ToString(person.wbUserId).toLowerCase();
		try {
			if (StringUtils2.isBlank(openId) && StringUtils2.isBlank(personId)) {
				return null;
			}
			json.put("openId", openId);
			json.put("name", name);
			json.put("eid", eid);
			// An empty photoUrl falls back to AppConfig's default avatar, so every entry built
			// here has an avatarUrl.
			json.put("avatarUrl", StringUtils2.isEmpty(photoUrl) ? AppConfig.getDefaultAvatarUrl(null) : photoUrl);
			if (needContactDetails) {
				json.put("phone", phone);
				json.put("personId", personId);
				json.put("remarkName", remarkName);
				json.put("remarkCompanyName", remarkCompanyName);
			}
			if (needWbUserId && !StringUtils2.isEmpty(encodeWbUserId)) {
				json.put("wbUseId", encodeWbUserId);
			}
			if (needEmail) {
				json.put("email", email);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}

	/***
	 * 处理回调结果
	 * @param resultCode
	 * @param data
	 */
	private void handleResult(final int resultCode, Intent data, boolean needContactDetail) {
		// Any result code other than RESULT_OK reaches the page as a silent failure with the
		// user-cancel text.
		if (resultCode == Activity.RESULT_OK) {
			// The picker's selection is read from the ObjectHolder2 singleton rather than the
			// Intent, and the slot is cleared straight after reading so the same list is not
			// handed to a later result.
			final List<PersonDetail> models = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
			ObjectHolder2.getInstance().setObject(null);
			// The result Intent's whitelist openIds are passed on as extra entries, and
			// needWbUserId is passed as false from this path.
			List<String> whiteListLightapp = (List<String>) data.getSerializableExtra("extra_whitelist_lightapp");
			if (models != null && models.size() >= 0) {
				returnPersons(models, whiteListLightapp, needContactDetail,false);
			} else {
				AnalyticsUtils.traceEvent("selectPesron_noback", "onActivityResult");
				response.failSilently("");
			}
		} else {
				response.failSilently(ResourceUtils.getString(R.string.user_cancel));
		}
	}

	/***
	 * 返回选择的人员
	 * @param models
	 * @param needWbUserId
	 */
	private void returnPersons(List<PersonDetail> models, List<String> openIds, final boolean needContactDetails,
							   final boolean needWbUserId) {
		// arr collects entries in this order: people built locally, then bare openId entries from
		// the whitelist, then anyone returned by the server lookup, which the callback appends
		// later.
		final JSONArray arr = new JSONArray();
		final List<String> eids = new ArrayList<>();
		// A one-element array lets the anonymous callback below assign the result object, since
		// captured locals must be effectively final.
		final JSONObject[] result = new JSONObject[1];
		try {
			for (PersonDetail person : models) {
				// Example: with needEmail false, a person with oid "a" is built now, while a
				// person with an empty oid and id "p2" is queued, so eids becomes ["p2"]. With
				// needEmail true, both would be queued by id.
				if (TextUtils.isEmpty(person.oid) || needEmail) {
					//没有oid或需要邮箱时，记下人员id，再向服务端查询
					eids.add(person.id);
					continue;
				}

				JSONObject json = buildPersonJson(person, needContactDetails, needWbUserId, "");
				if (json != null) {
					arr.put(json);
				}
			}
			if (openIds != null && !openIds.isEmpty()) {
				for (String openId : openIds) {
					if (StringUtils2.isBlank(openId)) {
						continue;
					}
					// Whitelist entries carry only the openId key, and blank ones are dropped.
					JSONObject json = new JSONObject();
					json.put("openId", openId);
					arr.put(json);
				}
			}
			if (!CollectionUtils2.isEmpty(eids)) {
				// The queued ids are sent as the text of a JSON array, for example ["p2"], in
				// request.ids.
				JSONArray eidArr = new JSONArray(eids);
				GetPersonInfosRequest request = new GetPersonInfosRequest();
				request.ids = eidArr.toString();
				NetClient.sendRequest(request, new GetPersonInfosResponse(), new NetCallback() {
					@Override
					public void onResult(Object obj) {
						onResponse((NetResponse) obj);
					}

					public void onResponse(NetResponse response) {
						// If the host activity was destroyed before the reply arrives, nothing is
						// sent to the page.
						if (!ActivityUtils.isActivityDestroyed(mActivity)) {
							try {
								GetPersonInfosResponse resp = (GetPersonInfosResponse) response;
								// If the lookup fails, the people collected before it are still
								// returned, unless email was requested.
								if (response.isOk() && !CollectionUtils2.isEmpty(resp.personInfos)) {
									for (PersonInfo pi : resp.personInfos) {
										// Each PersonInfo is converted to a PersonDetail and built
										// like the local entries, with the server's email as the
										// email value.
										PersonDetail person = pi.parserToPerson(null);
										JSONObject json = buildPersonJson(person, needContactDetails, needWbUserId, pi.email);
										if (json != null) {
											arr.put(json);
										}
									}

								}
								// Success is reported even when the array is empty, but not when
								// a lookup for email failed.
								if (arr.length() >= 0 && (response.isOk() || !needEmail)) {
									result[0] = new JSONObject();
									result[0].put("persons", arr);
									SelectPersons.this.response.respond(result[0]);
								} else {
									SelectPersons.this.response.failSilently("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Returning here leaves the answer to onResponse instead of the code below.
				return;
			}

			if (arr.length() >= 0) {
				result[0] = new JSONObject();
				result[0].put("persons", arr);
				response.respond(result[0]);
			} else {
				AnalyticsUtils.traceEvent("selectPesron_noback", "toJumpSelectPersons");
				response.failSilently("");
			}
		} catch (Exception e) {
			// An exception here is only logged, and this method then sends no respond or
			// failSilently call.
			Logger.e("WebActivity", "toJumpSelectPerson:" + e.getMessage());
		}
	}

	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		JSONObject params = request.getParams();
		// Without params, the error is set on the response synchronously and no picker opens.
		if (params == null) {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.js_bridge_2));
			return;
		}
		// Pending makes the bridge wait, because the reply is sent later from handleResult or
		// returnPersons.
		response.setPending(true);
		boolean isMulti = params.optBoolean("isMulti");
		String extra = params.optString("extra");
		boolean isShowMe = params.optBoolean("isShowMe");
		boolean isShowExt = params.optBoolean("isShowExt", false);
		boolean isShowEcosphere = params.optBoolean("isShowEcosphere", false);
		//hideOrg参数，默认true，隐藏组织架构。
		boolean hideOrg = params.optBoolean("hideOrg", true);
		String title = params.optString("title");
		String buttonTitle = params.optString("buttonTitle");
		// needEmail is stored on the instance because returnPersons and buildPersonJson read it
		// again after the picker returns.
		needEmail = params.optBoolean("needEmail", false);
		List<String> lightapBlacklist = null;
		List<String> lightapWhitelist = null;
		// extra "only" opens the outside-friends list under SELECT_EXT_PERSONS, which
		// onActivityResult maps to contact details being included. The lists, range and UI options
		// read below are not used on this path.
		if ("only".equals(extra)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("intent_extra_from_lightapp", true);
			bundle.putBoolean("is_multiple_choice", isMulti);
			ActivityIntentTools.openActivityWithBundleForResult(mActivity, OutSideFriendsActivity.class, bundle,
					RequestCodes.SELECT_EXT_PERSONS);
		} else {
			//兼容最新的参数 ignore和selected
			String ignoreKey = (params.optJSONArray("ignore") == null ) ? "blacklist" : "ignore";
			String selectKey = (params.optJSONArray("selected") == null) ? "whitelist" : "selected";
			// The newer keys win: "ignore" is read when it holds an array, otherwise "blacklist",
			// and likewise "selected" over "whitelist". Blank openIds are dropped from both lists.
			JSONArray blacklistArr = params.optJSONArray(ignoreKey);
			if (blacklistArr != null) {
				lightapBlacklist = new ArrayList<>();
				for (int m = 0; m < blacklistArr.length(); m++) {
					String openId = blacklistArr.optString(m);
					if (StringUtils2.isBlank(openId)) {
						continue;
					}
					lightapBlacklist.add(openId);
				}
			}
			JSONArray whitelistArr = params.optJSONArray(selectKey);
			if (whitelistArr != null) {
				lightapWhitelist = new ArrayList<>();
				for (int m = 0; m < whitelistArr.length(); m++) {
					String openId = whitelistArr.optString(m);
					if (StringUtils2.isBlank(openId)) {
						continue;
					}
					lightapWhitelist.add(openId);
				}
			}

			JSONArray rangeArr = params.optJSONArray("range");
			// range is passed on as the JSON text of the array, or as an empty string when it is
			// missing or empty.
			final String range = (rangeArr != null && rangeArr.length() > 0) ? rangeArr.toString() : "";

			Intent intent = new Intent(mActivity, PersonContactsSelectActivity.class);

			//是否显示外部联系人
			intent.putExtra("intent_extra_extfriend", isShowExt);
			intent.putExtra("is_show_ext_recent_list", isShowExt);

			Bundle bundle = new Bundle();
			PersonContactResultBackType backType = new PersonContactResultBackType();
			backType.setNeedPersonListBack(true); // 表示需要返回选中的人员
			bundle.putSerializable("personcontactselect_needresult_type", backType);
			bundle.putString("intent_is_from_type_key", "is_from_lightapp");
			bundle.putBoolean("intent_isfrom_light_app_selectPerson", true);
			bundle.putBoolean("is_multiple_choice", isMulti);
			// 选人范围控制
			bundle.putString("js_selectpersons_range", range);
			// minSelect and maxSelect default to -1 when absent. minSelect goes into the bundle
			// and also decides below whether confirming with nothing selected is allowed.
			int minSelected = params.optInt("minSelect", -1);
			bundle.putInt("intent_min_select_selectperson", minSelected);

			if (hideOrg) {
				bundle.putBoolean("intent_is_org_hidden_mode", true);
			}
			int maxSelect = params.optInt("maxSelect", -1);

			PersonContactUIInfo pcUIInfo = new PersonContactUIInfo();
			pcUIInfo.setShowOrganizationView(true);
			pcUIInfo.setShowGroupView(true);
			pcUIInfo.setShowMe(isShowMe);
			pcUIInfo.setShowExtraFriendView(isShowExt);
			pcUIInfo.setMaxSelect(maxSelect);
			pcUIInfo.setShowLinkSpace(isShowEcosphere);
			if (!TextUtils.isEmpty(title))
				pcUIInfo.setTitle(title);

			if (!TextUtils.isEmpty(buttonTitle))
				pcUIInfo.setBottomBtnText(buttonTitle);

			//minselect存在的情况下，选中0个，也是允许确认的
			pcUIInfo.setShowBottomBtnEmptySelected(minSelected != -1);

			bundle.putSerializable("intent_personcontact_select_personcontactuiinfo", pcUIInfo);
			// The lists are added only when non-empty, and the casts hold because both were built
			// as ArrayList above.
			if (lightapBlacklist != null && !lightapBlacklist.isEmpty()) {
				bundle.putStringArrayList("extra_blacklist_lightapp", (ArrayList<String>) lightapBlacklist);
			}
			if (lightapWhitelist != null && !lightapWhitelist.isEmpty()) {
				bundle.putStringArrayList("extra_whitelist_lightapp", (ArrayList<String>) lightapWhitelist);
			}

			intent.putExtras(bundle);
			// The contact picker reports back under SELECT_PERSONS, which onActivityResult handles
			// without contact details.
			mActivity.startActivityForResult(intent, RequestCodes.SELECT_PERSONS);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, and false is returned in every case.
		if (requestCode == RequestCodes.SELECT_EXT_PERSONS) {
			//带有“扩展字段”的选择人员
			handleResult(resultCode, data, true);
		} else if (requestCode == RequestCodes.SELECT_PERSONS) {
			handleResult(resultCode, data, false);
		}
		return false;
	}
}
