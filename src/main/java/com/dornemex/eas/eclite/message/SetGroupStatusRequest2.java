/*
 * Sends one group setting as a groupId, a key and an integer value, all read from the public
 * fields at the moment getParams runs.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class SetGroupStatusRequest2 extends NetRequest {
	public String groupId;
	public String key;
	public int value;

	@Override
	public NameValuePair[] getParams() {
		return NameValuePair.of("groupId", groupId).add("key", key).addInt("value", value)
				.toArray();
	}

	@Override
	public void initRequest() {

		setTypeAndPath(1, "ecLite/convers/setGroupStatus");
	}

}
