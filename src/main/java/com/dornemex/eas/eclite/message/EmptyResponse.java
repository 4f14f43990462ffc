/*
 * Response type whose decodeBody reads nothing, so a reply leaves no decoded fields.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class EmptyResponse extends NetResponse {

	@Override
	protected void decodeBody(JSONObject jObj) throws Exception {
	}

}
