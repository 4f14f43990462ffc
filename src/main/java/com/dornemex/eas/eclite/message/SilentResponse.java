/*
 * Response type whose decodeBody is empty, so the reply body yields no fields.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class SilentResponse extends NetResponse {

	@Override
	protected void decodeBody(JSONObject jObj) throws Exception {}
}
