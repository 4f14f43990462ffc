/*
 * Opens the cloud-hub contact picker for a web page and returns the picked contacts as a contacts
 * array of name and openId. handle only marks the response pending and starts the picker; the
 * answer is built in onActivityResult when REQUEST_CLOUDHUB_CONTACT comes back. A cancel or a
 * missing result list fails the response and sends it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.CloudHubContactActivity;
import com.galvonex.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCloudhubContactOperation extends BaseJsOperation implements ActivityResultListener {

	public SelectCloudhubContactOperation(Activity activity) {
		super(activity);
	}

	@Override
	public void handle(BridgeRequest request, final JsResponse ret) throws Exception {
		ret.setPending(true);
		Intent intent = new Intent();
		intent.setClass(mActivity, CloudHubContactActivity.class);
		mActivity.startActivityForResult(intent, RequestCodes.REQUEST_CLOUDHUB_CONTACT);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left alone.
		if (requestCode == RequestCodes.REQUEST_CLOUDHUB_CONTACT) {
			handleCloudhubResult(resultCode, data);
		}
		return false;
	}

	/**
	 * 处理通讯录返回结果
	 */
	private void handleCloudhubResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<PersonDetail> details = (List<PersonDetail>) data.getSerializableExtra("select_cloudhub_contact_result");
			if (details != null) {
				sendContacts(details);
				// sendContacts sends its own result, so this return skips the sendResult call
				// below and avoids a second answer.
				return;
			}
			// An OK result without the list extra fails with an empty message.
			response.fail("");
		} else {
			response.fail(ResourceUtils.getString(R.string.user_cancel));
		}
		response.sendResult();
	}

	/**
	 * 发送选中的通讯录
	 */
	private void sendContacts(List<PersonDetail> details) {
		if (null == details) {
			return;
		}
		JSONArray jContacts = new JSONArray();
		try {
			String name;
			String openId;
			if (details != null) {
				for (PersonDetail detail : details) {

					name = detail.name;
					openId = detail.oid;
					// Contacts with a blank openId are dropped, and a blank name is sent as an
					// empty string; for example, three details where one has no oid give two
					// contacts.
					if (!StringUtils2.isBlank(openId)) {
						JSONObject jContact = new JSONObject();
						jContact.put("name", StringUtils2.isBlank(name) ? "" : name);
						jContact.put("openId", StringUtils2.isBlank(openId) ? "" : openId);
						jContacts.put(jContact);
					}
				}
			}
			JSONObject result = new JSONObject();
			result.put("contacts", jContacts);
			response.setData(result);
			response.setSuccess(true);
			response.sendResult();
		} catch (Exception e) {
			Logger.e("ActivityJSBridgeImplForResult", "selectCloudhubContactResult:" + e.getMessage());
			return;
		}
	}

}
