/*
 * Copies the fields of the response's "data" object into public fields describing a move: its
 * status, the organisation, who created it, and the source and target departments.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class MoveStatusResponse extends NetResponse {

	public int status;
	public String orgName;
	public String createPersonId;
	public String createPersonName;
	public String fromDepartName;
	public String fromDepartId;
	public String toDepartName;
	public String toDepartId;
	
	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		// A missing or JSON-null "data" leaves every field at its default: status 0 and all
		// strings null.
		if (!json.has("data") || json.isNull("data")) {
			return;
		}
		
		// optInt and optString give 0 or an empty string for absent keys. A missing key inside
		// "data" therefore reads differently from a missing "data" object.
		status = json.getJSONObject("data").optInt("status");
		orgName = json.getJSONObject("data").optString("orgName");
		createPersonId = json.getJSONObject("data").optString("createPersonId");
		createPersonName = json.getJSONObject("data").optString("createPersonName");
		fromDepartName = json.getJSONObject("data").optString("fromDepartName");
		fromDepartId = json.getJSONObject("data").optString("fromDepartId");
		toDepartName = json.getJSONObject("data").optString("toDepartName");
		toDepartId = json.getJSONObject("data").optString("toDepartId");
	}

}
