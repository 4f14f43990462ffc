/*
 * Sends eid, a parent organisation id and an array of organisation ids as a JSON body to the
 * orderOrg endpoint. The outcome goes to the callback given at construction.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOrgRequest extends PureJSONRequest<Object> {
	public String eid;
	public String parentOrgId;
	public JSONArray orgIds;
	
	public OrderOrgRequest(Response.ResponseCallback<Object> callback) {
		// The endpoint URL is built once, through UrlUtils.buildUrl, when the request is
		// constructed.
		super(UrlUtils.buildUrl("openaccess/orderOrg"), callback);
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("eid", eid);
		object.put("parentOrgId", parentOrgId);
		// orgIds is embedded as a nested JSON array, so its elements reach the server in the
		// caller's order rather than as one string.
		object.put("orgIds", orgIds);
		return object.toString();
	}

	@Override
	protected Object parse(String jsonStr) throws ParseException {
		return null;
	}
	
	
}
