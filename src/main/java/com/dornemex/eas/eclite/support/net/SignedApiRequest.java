/*
 * Base for requests that send fixed appkey and signature headers. isJsonBody is forced true, so a
 * POST always takes the JSON branch, and subclasses must return a non-null getJsonBody.
 */
package com.dornemex.eas.eclite.support.net;

import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

/**
 * 一些需要经过签名的API接口
 */
public abstract class SignedApiRequest extends NetRequest {

	@Override
	public NameValuePair[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		return super.getJsonBody();
	}

	@Override
	public NameValuePair[] getHeaders() {
		return NameValuePair.of("appkey", "eHVudG9uZw")
				.add("signature", EnvConfig.headerSignature()).toArray();
	}

	@Override
	public boolean isJsonBody() {
		return true;
	}
}
