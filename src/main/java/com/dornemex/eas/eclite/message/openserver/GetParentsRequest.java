/*
 * JSON request for the parents of one person. The caller sets personId, which becomes the only key
 * of the body built in getJsonBody.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.JsonNetRequest;

import org.json.JSONObject;

public class GetParentsRequest extends JsonNetRequest {

	public String personId;
	
	@Override
	public void initRequest() {

		setMode(2);
		
		setUrl(3,
				"openaccess/newrest/getParents");
	}


	@Override
	public JSONObject getJsonBody() throws Exception {

		JSONObject object = new JSONObject();
		object.put("personId", personId);
		
		return object;
	}


}
