/*
 * Sends the groupId and the status for the group-top toggle as a JSON body built in getJsonBody,
 * with no name-value parameters and with mode 2 set in initRequest.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

public class ToggleGroupTopRequest extends NetRequest
{

	//群Id
	private String groupId;
	/**
	 * The status defaults to 1 when setStatus is never called, while groupId has no default and
	 * stays null until it is set.
	 */
	private int status = 1;;

	@Override
	public NameValuePair[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("groupId", this.groupId);
		json.put("status", this.status);
		return json;
	}

	@Override
	public void initRequest() {
		setMode(2);
		setTypeAndPath(1,
				"ecLite/convers/toggleGroupTop.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setStatus(int status) {
		this.status = status;
	}


}
