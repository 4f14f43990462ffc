/*
 * Sends the device token as the single "deviceToken" parameter to the removal endpoint; the token
 * is an empty string until setDeviceToken is called.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class RemoveDeviceTokenRequest extends NetRequest {

	private String deviceToken = "";

	@Override
	public NameValuePair[] getParams() {
		return NameValuePair.of("deviceToken", deviceToken).toArray();
	}

	@Override
	public void initRequest() {
		setTypeAndPath(1, "removeDeviceToken.action");
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

}
