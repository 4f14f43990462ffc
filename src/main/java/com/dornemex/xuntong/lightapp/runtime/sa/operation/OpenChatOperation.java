/*
 * Opens a chat screen for a page request, either with one person or with a group. handle picks a
 * path from the form of openId: ids with the external suffix come from the local person cache,
 * "XT-" ids go through loadPerson, and any other id is resolved by an OpenPersonRequest network
 * call. A groupId is checked with GroupExistenceChecker. When isPopToRoot is set, the chat starts
 * for result with RequestCodes.OPEN_CHAT, and onActivityResult then opens the home screen.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryRequest;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.message.openserver.OpenPersonRequest;
import com.dornemex.eas.eclite.message.openserver.OpenPersonResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.xuntong.lightapp.runtime.BoolCallback;
import com.dornemex.xuntong.lightapp.runtime.GroupExistenceChecker;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.im.chat.ui.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenChatOperation extends BaseJsOperation implements
		ActivityResultListener {
	public OpenChatOperation(Activity activity) {
		super(activity);
	}

	/**
	 * draft and msgId are added only when non-empty. isForResult picks startActivityForResult with
	 * OPEN_CHAT, which is what later lets onActivityResult send the user home.
	 */
	private void openChat(final PersonDetail detail, String draft,
			String msgId, boolean isForResult) {
		Intent intent = new Intent();
		intent.putExtra("userId", detail.id);
		intent.putExtra("header", detail);
		intent.putExtra("title", detail.name);
		intent.putExtra("hasOpened", detail.hasOpened());
		intent.putExtra("defaultPhone", detail.defaultPhone);
		if (!StringUtils2.isEmpty(draft)) {
			intent.putExtra("draft", draft);
		}
		if (!TextUtils.isEmpty(msgId)) {
			intent.putExtra("msgId", msgId);
		}
		intent.setClass(mActivity, ChatActivity.class);
		if (isForResult) {
			mActivity.startActivityForResult(intent, RequestCodes.OPEN_CHAT);
		} else {
			mActivity.startActivity(intent);
		}
	}

	/**
	 * The anonymous callback's person field carries the lookup result from run to onSuccess. The
	 * outcome is reported on the response from the enclosing class scope, since this method has no
	 * response parameter.
	 */
	private void loadPerson(final String id) {
		BackgroundTask.runTask(null,
				new BackgroundTask.NetworkTaskCallback<Object>() {
					PersonDetail person = null;

					@Override
					public void onFail(Object mt,
							AbsException exception) {
						// On failure no chat is opened and the page gets success=false.
						response.setSuccess(false);
						response.sendResult();
					}

					@Override
					public void onSuccess(Object mt) {
						if (person != null) {
							ActivityIntentTools.openChatWithPerson(mActivity, person,
									"");
						}
						// Success mirrors whether a person was found, so an id absent from both
						// cache and server answers false with no error text.
						response.setSuccess(person != null);
						response.sendResult();
					}

					@Override
					public void run(Object mt) throws AbsException {
						// A cached detail ends the lookup early, skipping both the network query
						// and the cache write.
						PersonDetail temp = PersonCacheHelper.getInstance()
								.getPersonDetail(id);
						if (temp != null) {
							person = temp;
							return;
						}
						PersonQueryRequest request = new PersonQueryRequest();
						// The query takes a JSON array even for one id, so "XT-12" is sent as
						// ["XT-12"].
						JSONArray ids = new JSONArray();
						ids.put(id);
						request.ids = ids.toString();
						PersonQueryResponse response = new PersonQueryResponse();
						NetRequestSender.send(request, response);
						if (response.persons != null
								&& !response.persons.isEmpty()) {
							// The returned list is scanned for an exact id match; the first match
							// wins.
							for (int i = 0; i < response.persons.size(); i++) {
								if (response.persons.get(i).id.equals(id)) {
									person = response.persons.get(i);
									break;
								}
							}
						}
						// All returned persons are written to the cache whether or not one
						// matched, so a later call for this id can stop at the cache check.
						PersonCacheHelper.getInstance().bulkSaveDetails(response.persons,
								false);
					}
				});
	}

	/**
	 * {
	 * "openId": "人员的openId",
	 * "groupId": "群的id",
	 * "isPopToRoot":"聊天结束后是否返回首页",
	 * "draft":"聊天框填充内容",
	 * "msgId":"消息ID"
	 * }
	 */
	@Override
	public void handle(BridgeRequest req, final JsResponse response)
			throws Exception {
		final String openId;
		final String groupId;
		final boolean popToRoot;// 聊天结束后是否返回首页
		final String draft;
		final String msgId;
		JSONObject jsObj = req.getParams();
		// Unlike the later exits, this one neither marks the response pending nor calls
		// sendResult.
		if (jsObj == null) {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.js_bridge_2));
			return;
		}
		response.setPending(true);
		openId = jsObj.optString("openId");
		groupId = jsObj.optString("groupId");
		// optString yields an empty string for absent keys, so the isEmpty checks below treat
		// missing and empty values alike.
		popToRoot = jsObj.optBoolean("isPopToRoot", false);
		draft = jsObj.optString("draft");
		msgId = jsObj.optString("msgId");
		if (!StringUtils2.isEmpty(openId)) {
			// Ids with the external suffix are resolved only from the local cache, with no network
			// lookup.
			if (openId.endsWith(AppConfig.EXT_ID_SUFFIX)) {
				// 非外部好友时跳转到人员的详情界面
				PersonDetail person = PersonCacheHelper.getInstance()
						.getPersonDetail(openId);
				// Only a cached external friend gets a chat; an uncached id or a non-friend is
				// sent to the user info page.
				if (person == null || !person.isExtFriend()) {
					ActivityIntentTools.openUserInfo(mActivity, openId,
							(HeaderController.Header) null);
					// The user info page is opened instead of a chat, and success is reported.
					response.setSuccess(true);
					response.sendResult();
					return;
				}
				if (popToRoot) {
					openChat(person, draft, msgId, true);
				} else {
					openChat(person, draft, msgId, false);
				}
				response.setSuccess(true);
				response.sendResult();
			} else if (openId.startsWith("XT-")) {
				// loadPerson sends the page's result itself once its background lookup ends.
				loadPerson(openId);
			} else {
				// Any other id is resolved by the server, using the account's open token.
				OpenPersonRequest req0 = new OpenPersonRequest();
				req0.setOpenId(openId);
				EmpAccountManager em = EmpAccountManager.getInstance();
				req0.setToken(em.getOpenToken());

				NetClient.execute(req0, new OpenPersonResponse(),
						new NetCallback() {
							public void handleResponse(NetResponse netResponse) {
								// When the activity is finishing, the callback returns without
								// sending any result for this request.
								if (ActivityUtils.isActivityFinishing(mActivity)) {
									return;
								}
								if (netResponse.isOk()) {
									OpenPersonResponse opResponse = (OpenPersonResponse) netResponse;
									PersonDetail person = opResponse
											.getPersonDetail();
									if (person == null) {
										response.setSuccess(false);
										response.setError(ResourceUtils
												.getString(R.string.js_bridge_3));
										response.sendResult();
										return;
									}
									// A person whose eid equals the current user's open_eid gets a
									// chat with the returned detail unchanged.
									if (TextUtils.equals(Me.get().open_eid,
											person.eid)) {
										if (popToRoot) {
											openChat(person, draft, msgId,
													true);
										} else {
											openChat(person, draft, msgId,
													false);
										}
										response.setSuccess(true);
									} else {
										if (!StringUtils2
												.isEmpty(person.wbUserId)) {
											// Otherwise, a person with a wbUserId is opened as an
											// external contact. A new detail gets the id wbUserId
											// plus the external suffix, and it takes userName when
											// non-empty and name otherwise. This path always
											// starts the chat without result, so popToRoot has no
											// effect here.
											PersonDetail personDetail = new PersonDetail();
											personDetail.id = person.wbUserId
													+ AppConfig.EXT_ID_SUFFIX;
											personDetail.name = StringUtils2
													.isEmpty(person.userName) ? person.name
													: person.userName;
											personDetail.photoUrl = person.photoUrl;
											personDetail.status = person.status;
											personDetail.jobTitle = person.jobTitle;
											personDetail.defaultPhone = person.defaultPhone;
											personDetail.department = person.department;
											openChat(personDetail, draft,
													msgId, false);
											response.setSuccess(true);
											response.sendResult();
											return;
										}
										// With neither a matching eid nor a wbUserId, the page
										// gets the js_bridge_3 error, the same text as for a
										// missing person.
										response.setSuccess(false);
										response.setError(ResourceUtils
												.getString(R.string.js_bridge_3));
									}
									// Only a successful network response reaches this line.
									response.sendResult();
								} else {
									response.setSuccess(false);
									response.sendResult();
								}
							}

							@Override
							public void onResponse(Object result) {
								handleResponse((NetResponse) result);
							}
						});
			}
		} else if (!StringUtils2.isEmpty(groupId)) {
			// The result for a group is sent only from onResult, after ensureGroupLoaded is called
			// with the same groupId given to the constructor.
			new GroupExistenceChecker(new BoolCallback() {

				@Override
				public void onResult(boolean exists) {
					if (exists) {
						Intent intent = new Intent(mActivity,
								ChatActivity.class);
						// CLEAR_TOP reuses an existing ChatActivity in the task and finishes the
						// activities above it, instead of stacking another instance.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("groupId", groupId);
						if (!StringUtils2.isEmpty(draft)) {
							intent.putExtra("draft", draft);
						}
						if (!TextUtils.isEmpty(msgId)) {
							intent.putExtra("msgId", msgId);
						}
						if (popToRoot) {
							mActivity.startActivityForResult(intent,
									RequestCodes.OPEN_CHAT);
						} else {
							mActivity.startActivity(intent);
						}
						response.setSuccess(true);
					} else {
						response.setSuccess(false);
						response.setError(ResourceUtils.getString(R.string.js_bridge_4));
					}
					response.sendResult();
				}
			}, groupId).ensureGroupLoaded(groupId);
		} else {
			// A request with neither openId nor groupId gets the js_bridge_5 error.
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.js_bridge_5));
			response.sendResult();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OPEN_CHAT result sends the user home, whatever its resultCode. false is returned in
		// every case, including after handling OPEN_CHAT.
		if (requestCode == RequestCodes.OPEN_CHAT) {
			ActivityIntentTools.openHomeWithUri(mActivity, (Uri) null);
		}
		return false;
	}
}
