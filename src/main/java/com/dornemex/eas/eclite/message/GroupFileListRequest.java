/*
 * Describes a paged GET for a group's file list, sending group, sort, user and paging values as
 * parameters and the account's openToken as a header.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

public class GroupFileListRequest extends NetRequest {
	
	public String groupId;//群组id
	public String sort;//文件排序方式
	public String userId;

    /**
     * The defaults fetch the first 20 entries; a caller pages on by raising offset, e.g. offset 20
     * with limit 20 for the second page.
     */
    public int offset = 0;
    public int limit = 20;
	
	@Override
	public NameValuePair[] getParams() {
		return NameValuePair.of("groupId", groupId)
    		    .of("sort", sort)
    		    .of("userId", userId)
    		    .ofInt("offset", offset)
    		    .ofInt("limit", limit)
    		    .toArray();
	}

	@Override
	public void initRequest() {
		setTypeAndPath(6, "docrest/v1/group/file/list/user");
		setMethod("GET");
	}
	
	@Override
	public boolean isJsonBody() {
		return true;
	}
    
	@Override
	public NameValuePair[] getHeaders() {
		return NameValuePair.of("openToken", EmpAccountManager.getInstance().getOpenToken())
				.toArray();
	}
}
