/*
 * Fetches persons for a list of user ids within the current user's eid. The ids are joined into
 * one comma-separated string in the JSON body, and fixed appkey and signature headers are added.
 * The reply is parsed into a JSONObject for the callback.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonsByWbUserIdRequest extends PureJSONRequest<JSONObject> {
	private List<String> wbUserIds;

	public PersonsByWbUserIdRequest(List<String> wbUserIds,
			Response.ResponseCallback<JSONObject> callback) {
		super(
				UrlUtils.buildUrl("openaccess/newrest/getPersonsByEidAndUserIds"),
				callback);
		this.wbUserIds = wbUserIds;

	}

	@Override
	public Map<String, String> getHeaders() {
		// The appkey value is constant, while the signature comes from EnvConfig each time headers
		// are built.
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.headerSignature());
		return headers;
	}

	@Override
	public String getPureJSON() throws JSONException {
		StringBuilder builder = new StringBuilder();
		// Example: ["a","b","c"] becomes "a,b,c". A null or empty list sends an empty string.
		if (wbUserIds != null && wbUserIds.size() > 0) {
			builder.append(wbUserIds.get(0));
			for (int i = 1; i < wbUserIds.size(); i++) {
				builder.append(",").append(wbUserIds.get(i));
			}
		}
		JSONObject object = new JSONObject();
		// The eid is read from Me when the body is built, not when the request is constructed.
		object.put("eid", Me.get().open_eid);
		object.put("userIds", builder.toString());
		return object.toString();
	}

	@Override
	protected JSONObject parse(String jsonStr) throws ParseException {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			// Malformed JSON is wrapped in ParseException, the only exception parse declares.
			throw new ParseException(e);
		}
		return json;
	}

}
