/*
 * Holds the result of a file-creation call: the caller supplies fileName, while fileId and
 * createTime are read from the nested data object.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileCreateResponse extends NetResponse {

	public String fileName;

	public String fileId;

	public String createTime;

	public FileCreateResponse(String fileName) {
		this.fileName = fileName;
	}

	@Override
	protected void decodeBody(JSONObject json) throws Exception {

		final JSONObject data = json.optJSONObject("data");
		// A missing data object leaves fileId and createTime null; missing keys inside it give
		// empty strings through optString.
		if (data == null) {
			return;
		}
		JSONArray jsonArray = data.optJSONArray("data");

		fileId = data.optString("fileId");
		createTime = data.optString("createTime");

	}
}
