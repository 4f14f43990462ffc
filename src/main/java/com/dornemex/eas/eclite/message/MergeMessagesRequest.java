/*
 * Builds a JSON-body request that asks the server to merge the listed messages of one group.
 * Callers fill msgIds and groupId before the body is built.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeMessagesRequest extends NetRequest {
	public List<String> msgIds = new LinkedList<String>();
	public String groupId;

	@Override
	public NameValuePair[] getParams() {
		// No form parameters are needed because both fields travel in the JSON body.
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The ids keep their list order in the "mergeMsgIds" array.
		map.put("mergeMsgIds", new JSONArray(msgIds));
		map.put("groupId", groupId);
		return new JSONObject(map);
	}

	@Override
	public void initRequest() {
		setMode(2);
		setTypeAndPath(3,
				"openapi/client/v1/msgassist/message/merge/create.json");
	}

	@Override
	public boolean isJsonBody() {
		return true;
	}
}
