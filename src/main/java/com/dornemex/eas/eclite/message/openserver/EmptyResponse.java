/*
 * A response whose decodeBody reads nothing, so any reply body is discarded.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.NetResponse;

public class EmptyResponse extends NetResponse {
	@Override
	protected void decodeBody(JSONObject body) throws Exception {
	}

	public EmptyResponse() {
	}

}
