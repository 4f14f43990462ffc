/*
 * JSON request for the move status of one person. The body carries only the personId that the
 * caller sets before sending.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.JsonNetRequest;

import org.json.JSONObject;

public class GetMoveStatusRequest extends JsonNetRequest {

	public String personId;
	
	@Override
	public void initRequest() {

		setMode(2);
		
		setUrl(3,
				"openaccess/newrest/getMoveStatus");
	}


	@Override
	public JSONObject getJsonBody() throws Exception {

		JSONObject object = new JSONObject();
		object.put("personId", personId);
		
		return object;
	}


}
