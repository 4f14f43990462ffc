/*
 * Reads the group id and the numeric status from the reply's "data" object into public fields;
 * without that object both keep their defaults, null and 0.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class GroupStatusResponse extends NetResponse
{
	public String groupId;
	public int status;

	@Override
	protected void decodeBody(JSONObject jObj) throws Exception
	{
		JSONObject obj = jObj.optJSONObject("data");
		if (obj != null) {
			groupId = obj.optString("groupId");
			status = obj.optInt("status");
		}
	}

}
