/*
 * Response type whose decodeBody reads nothing from the reply and keeps no decoded state.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class NoOpResponse extends NetResponse {

	@Override
	protected void decodeBody(JSONObject jObj) throws Exception {
	}
}
