/*
 * Posts a JSON body with network, thread, file and message ids, plus paging (pageIndex, pageSize)
 * and sort order (desc), to the read-users endpoint. The current open token is sent as an extra
 * parameter outside the body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.support.net.NetParam;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

public class ShowAllReadUsersRequest extends NetRequest {

	public String networkId;
	public String threadId;
	public String fileId;
	public int pageIndex;
	public int pageSize;
	public boolean desc;
	public String messageId;
	
	@Override
	public NetParam[] getParams() {
		return null;
	}
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject object = new JSONObject();
		object.put("networkId", networkId);
		object.put("threadId", threadId);
		object.put("fileId", fileId);
		// The int and boolean fields default to 0 and false and are always sent, whereas null
		// string fields are dropped from the body.
		object.put("pageIndex", pageIndex);
		object.put("pageSize", pageSize);
		object.put("desc", desc);
		object.put("messageId", messageId);
		return object;
	}

	@Override
	public void initRequest() {
		setUrl(6, "docrest/doc/user/showallreadusers");
	}
	
	@Override
	public NetParam[] getExtraParams() {
		// The token is read from EmpAccountManager each time this is called, so it follows the
		// current account.
		return NetParam.of("openToken",
				EmpAccountManager.getInstance().getOpenToken()).toArray();
	}
	
	@Override
	public boolean isPostJson() {
		return true;
	}
	

}
