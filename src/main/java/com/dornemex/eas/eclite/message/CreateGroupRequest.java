/*
 * Builds the JSON body for a group-creation call: callers add member ids and set a name or an
 * existing group id, and getJsonBody serialises them, leaving out optional fields when they are
 * empty. Mode 2 is set both at construction and in initRequest. All data travels in the body,
 * since getParams returns null.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateGroupRequest extends NetRequest {

	private List<String> userIds = new LinkedList<String>();
	private String groupName = "";
	private String groupId;
	private String groupClass;
	private boolean isCreateExtGroup = false;


	public CreateGroupRequest() {
		super();
		setMode(2);
	}

	@Override
	public NameValuePair[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		// For an external group only the first member id is swapped for its ext id, and only when
		// a non-empty ext id is found. The list itself is changed, so the swap stays in the field
		// after this call returns.
		if (isCreateExtGroup && userIds != null && !userIds.isEmpty()) {
			String extPersonId = PersonDetailHelper.getPersonExtIdById(userIds.get(0));
			if (!TextUtils.isEmpty(extPersonId)) {
				userIds.set(0, extPersonId);
			}
		}
		jsonMap.put("userIds", new JSONArray(userIds));
		jsonMap.put("groupName", groupName);
		if (!TextUtils.isEmpty(groupId))
			jsonMap.put("groupId", groupId);
		// groupClass is nested inside a "param" object rather than sent at the top level of the
		// body.
		if (!TextUtils.isEmpty(groupClass)) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("groupClass", groupClass);
			jsonMap.put("param", jsonObject);
		}
		return new JSONObject(jsonMap);
	}

	@Override
	public void initRequest() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/v2/createGroup.action");
	}

	public void setCreateExtGroup(boolean isCreateExtGroup) {
		this.isCreateExtGroup = isCreateExtGroup;
	}

	public void addUserId(String id) {
		if (userIds == null)
			userIds = new LinkedList<String>();
		userIds.add(id);
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}

	public void setGroupId(String groudId) {
		this.groupId = groudId;
	}


}
