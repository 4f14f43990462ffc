/*
 * Sets a group's favourite state by sending the groupId and the integer status as parameters to
 * the toggle endpoint.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class ToggleGroupFavoriteRequest extends NetRequest {

	// 群Id
	private String groupId = "";
	/**
	 * Defaults to 1 when setStatus is never called; the group id defaults to an empty string.
	 */
	private int status = 1;

	@Override
	public NameValuePair[] getParams() {

		return NameValuePair.of("groupId", groupId).addInt("status", status).toArray();
	}

	@Override
	public void initRequest() {
		setTypeAndPath(1,
				"ecLite/convers/toggleGroupFavorite.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
