/*
 * Lets a light-app script pick people from contacts. handle opens PersonContactsSelectActivity and
 * asks for the picked person list back. handlePersonResult reads that list from the ObjectHolder2
 * singleton and clears it. returnPersons answers with {"persons": [...]} of personId, personName
 * and avatarUrl. When the call's extra is "email", it first fetches the people by id over the
 * network and adds each person's login emails. emailMode carries that choice from handle to
 * returnPersons, so both must run for the same call, in that order.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.message.openserver.GetPersonsByIdsRequest;
import com.dornemex.eas.eclite.message.openserver.GetPersonsByIdsResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPersonOperation extends BaseJsOperation implements ActivityResultListener {

	/**
	 * Set per call from the "extra" param and read when the result comes back. It is also cleared
	 * after the email lookup is sent.
	 */
	protected boolean emailMode = false;

	public SelectPersonOperation(Activity mActivity) {
		super(mActivity);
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
		// isMulti defaults to false. hideOrg defaults to true, so the org part is hidden unless
		// the page sends hideOrg false.
		boolean isMulti = param.optBoolean("isMulti");
		boolean hideOrg = param.optBoolean("hideOrg", true);//默认隐藏组织
		String extra = param.optString("extra");
		// Only the exact string "email" turns email mode on; optString gives "" when extra is
		// absent.
		emailMode = "email".equals(extra);
		Bundle bundle = new Bundle();
		PersonContactResultBackType t = new PersonContactResultBackType();
		// Asks the picker for the person list back; handlePersonResult then reads it from
		// ObjectHolder2.
		t.setNeedPersonListBack(true);
		bundle.putSerializable("personcontactselect_needresult_type", t);
		bundle.putString("intent_is_from_type_key", "is_from_lightapp");
		bundle.putBoolean("is_multiple_choice", isMulti);
		bundle.putBoolean("intent_isfrom_light_app_selectPerson", true);

		//隐藏组织
		if(hideOrg){
			bundle.putBoolean("intent_is_org_hidden_mode", true);
		}


		ActivityIntentTools.openActivityWithBundleForResult(mActivity, PersonContactsSelectActivity.class, bundle, RequestCodes.REQUEST_SELECT_PERSON);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCodes.REQUEST_SELECT_PERSON) {
			handlePersonResult(resultCode, data);
		}
		return false;
	}

	private void handlePersonResult(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			List<PersonDetail> resultList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
			// The holder is cleared right after reading, so a later result cannot pick up this
			// list.
			ObjectHolder2.getInstance().setObject(null);
			if (resultList != null && resultList.size() > 0) {
				returnPersons(resultList);
				return;
			}
			response.failSilently("");
		} else {
			response.failSilently(ResourceUtils.getString(R.string.user_cancel));
		}
	}

	/**
	 * 选人返回数据
	 *
	 * @param resultList
	 */
	private void returnPersons(final List<PersonDetail> resultList) {
		JSONArray personArray = new JSONArray();
		JSONObject personsObj = new JSONObject();
		try {
			if (emailMode) {
				ArrayList<String> oids = new ArrayList<String>();
				for (PersonDetail detail : resultList) {
					// The ids sent are PersonDetail.id values, serialized as a JSON array string
					// into the request's ids field.
					oids.add(detail.id);
				}
				JSONArray array = new JSONArray(oids);
				final GetPersonsByIdsRequest send = new GetPersonsByIdsRequest();
				send.ids = array.toString();
				NetClient.send(send, new GetPersonsByIdsResponse(), new NetCallback<NetResponse>() {
					@Override
					public void onResponse(NetResponse result) {
						// If the activity has finished, the callback returns without answering the
						// response.
						if (ActivityUtils.isActivityFinished(mActivity)) {
							return;
						}
						if (result.isOk()) {
							GetPersonsByIdsResponse info = (GetPersonsByIdsResponse) result;
							if (info != null && info.personInfos != null) {
								// Each returned PersonInfo becomes one object. personId,
								// personName and avatarUrl are set only for a non-blank id, but
								// the object with its emails array is added either way.
								for (int i = 0; i < info.personInfos.size(); i++) {
									JSONArray emailsArray = new JSONArray();
									JSONObject object = new JSONObject();
									PersonInfo p = info.personInfos.get(i);
									String id = p.id;
									String name = p.name;
									String photoUrl = p.photoUrl;
									if (!StringUtils2.isBlank(id)) {
										try {
											object.put("personId", id);
											object.put("personName", name);
											object.put("avatarUrl", photoUrl);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (p.mLoginContacts != null) {
										for (int j2 = 0; j2 < p.mLoginContacts.size(); j2++) {
											// Only login contacts of type "E" count as emails, and
											// empty values are skipped. For example, contacts of
											// types E, E and another type with values v1, "" and
											// v3 give [v1].
											if (info.personInfos.get(i).mLoginContacts.get(j2).type.equals("E")) {
												String email = info.personInfos.get(i).mLoginContacts.get(j2).value;
												if (!StringUtils2.isEmpty(email)) {
													emailsArray.put(email);
												}
											}
										}
									}
									try {
										object.put("emails", emailsArray);
										personArray.put(object);
										// personsObj is re-put with the growing array after each
										// person, so it always holds the latest full list.
										personsObj.put("persons", personArray);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (personsObj != null) {
									response.respond(personsObj);
									return;
								}
							}
						}
						// Reached when the network result is not OK or carries no personInfos.
						response.failSilently("");
					}
				});
				// emailMode is reset right after the request is sent, before the reply arrives;
				// the callback does not read it.
				emailMode = false;
			} else {
				for (PersonDetail detail : resultList) {
					String id = detail.id;
					String name = detail.name;
					String photoUrl = detail.photoUrl;
					// Outside email mode, people with a blank id are dropped, and the response is
					// sent even if the array ends up empty.
					if (!StringUtils2.isBlank(id)) {
						JSONObject object = new JSONObject();
						object.put("personId", id);
						object.put("personName", name);
						object.put("avatarUrl", photoUrl);
						personArray.put(object);
					}
				}
				JSONObject personsObject = new JSONObject();
				personsObject.put("persons", personArray);
				response.respond(personsObject);
			}
		} catch (Exception e) {
			// Exceptions are only logged under the tag WebActivity; this path writes nothing to
			// the response.
			Logger.e("WebActivity", "toJumpSelectPerson:" + e.getMessage());
		}
	}
}
