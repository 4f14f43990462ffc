/*
 * Describes a search query: keyword, paging, organization, and optional extra JSON parameters.
 */
package com.galvonex.search.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
	public String keyword;
	public int page;
	public int pageSize;
	public String orgId;
	public JSONObject extraParams;

	/**
	 * Creates extraParams on first use; putOpt skips the entry when key or value is null.
	 */
	public JSONObject putParam(String key, String value) {
		if (this.extraParams == null) {
			this.extraParams = new JSONObject();
		}
		try {
			this.extraParams.putOpt(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.extraParams;
	}
}
