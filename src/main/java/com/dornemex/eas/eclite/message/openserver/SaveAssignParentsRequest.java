/*
 * JSON request that saves the parents assigned to a person, sending assignParentIds as a single
 * string together with personId.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.JsonNetRequest;

import org.json.JSONObject;

public class SaveAssignParentsRequest extends JsonNetRequest {

	/**
	 * A null field is left out of the body, because JSONObject.put removes a key given null.
	 */
	public String assignParentIds;
	public String personId;
	
	@Override
	public void initRequest() {

		setMode(2);
		
		setUrl(3,
				"openaccess/newrest/saveAssignParents");
	}


	@Override
	public JSONObject getJsonBody() throws Exception {

		JSONObject object = new JSONObject();
		object.put("assignParentIds", assignParentIds);
		object.put("personId", personId);
		
		return object;
	}


}
