/*
 * A request that sends orgId, jobTitle and personId as a JSON body to
 * openaccess/newrest/setParttimeJob; initRequest configures it with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

/**
 * 兼职
 */
public class SetParttimeJobRequest extends SignedApiRequest {
	public String orgId; //组织id
	public String jobTitle;
	public String personId; //人员id

	public SetParttimeJobRequest() {
		super();
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("orgId", orgId);
		json.put("jobTitle", jobTitle);
		json.put("personId", personId);
		return json;
	}

	@Override
	public void initRequest() {
		setMode(2);
		setTypeAndPath(3, "openaccess/newrest/setParttimeJob");
	}
}
