/*
 * JSON request to the external-contact endpoint that looks up persons by an extids string, sending
 * getCrm (false by default) alongside.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.JsonNetRequest;

import org.json.JSONObject;

public class GetExtPersonsByExtIdsRequest2 extends JsonNetRequest {
	public String extids;	
	public boolean getCrm = false;

	@Override
	public void initRequest() {
		setUrl(3, "openaccess/extcontact/getextpersonsbyextids");
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject object = new JSONObject();
		
		
		// A null extids leaves the key out, since JSONObject.put removes a mapping given null.
		object.put("extids", extids);
		object.put("getCrm", getCrm);
		return object;
	}

}
