/*
 * Requests public account info for the id passed to the constructor, sending it as the single "id"
 * parameter to the fixed endpoint set in initRequest.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class PublicAccountInfoRequest extends NetRequest {
	private String id ;
	
	
	public PublicAccountInfoRequest(String id) {
		this.id = id ;
	}


	@Override
	public NameValuePair[] getParams() {
		return  NameValuePair.of("id", id).toArray();
	}

	@Override
	public void initRequest() {

		setTypeAndPath(1, "ecLite/convers/pubacct/publicAccountInfo.action");
	}

}
