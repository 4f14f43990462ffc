/*
 * Describes a type-8 request to the websecurity/check path whose only parameter is the url field.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class WebSecurityCheckRequest extends NetRequest {

	public String url;

	@Override
	public NameValuePair[] getParams() {
		return NameValuePair.of("url", url).toArray();
	}

	@Override
	public void initRequest() {
		setTypeAndPath(8, "websecurity/check");
	}

}
