/*
 * JSON request for the current user's network lists. The body holds the user id taken from Me when
 * getJsonBody runs, so nothing has to be set first.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.JsonNetRequest;

import org.json.JSONObject;

public class MyNetworkListsRequest extends JsonNetRequest {

	@Override
	public void initRequest() {

		setMode(2);
		
		setUrl(3,
				"openaccess/newrest/mynetworklists");
	}


	@Override
	public JSONObject getJsonBody() throws Exception {

		JSONObject object = new JSONObject();
		object.put("userid", Me.get().getUserId());
		
		return object;
	}


}
