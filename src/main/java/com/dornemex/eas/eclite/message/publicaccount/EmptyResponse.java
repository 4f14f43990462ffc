/*
 * Response type for calls whose body holds nothing to keep: decodeBody reads no fields.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class EmptyResponse extends NetResponse{
	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		return;
	}
}
