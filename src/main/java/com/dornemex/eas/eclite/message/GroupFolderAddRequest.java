/*
 * Describes a mode-1 call that creates a folder in a group, carrying groupId and name both as
 * parameters and in a JSON body, with the openToken header attached.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class GroupFolderAddRequest extends NetRequest {
	
	public String groupId;//群组id
	public String name;//文件夹名称
	
	@Override
	public NameValuePair[] getParams() {
		return NameValuePair.of("groupId", groupId)
				.of("name", name)
				.toArray();
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		// JSONObject.put removes a key whose value is null, so an unset groupId or name is absent
		// from the body.
		JSONObject jObj = new JSONObject();
		jObj.put("groupId", groupId);
		jObj.put("name", name);
		return jObj;
	}

	@Override
	public void initRequest() {
		setMode(1);
		setTypeAndPath(6, "docrest/v1/group/folder/add");
	}
	
	@Override
    public NameValuePair[] getHeaders() {
        return NameValuePair.of("openToken", EmpAccountManager.getInstance().getOpenToken())
                .toArray();
    }
}
