/*
 * Queries public-account details for a set of ids by posting them as a JSON array in the body.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonQueryRequest extends NetRequest{

	/**
	 * This must be the text of a JSON array, such as ["a","b"], because getJsonBody parses it with
	 * new JSONArray, which throws on other text.
	 */
	public String ids = null;
	
	@Override
	public NameValuePair[] getParams() {
		return null;
	}
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONArray array = new JSONArray(ids);
		map.put("ids", array);
		
		return new JSONObject(map);
	}

	@Override
	public void initRequest() {
		setMode(2);
        setTypeAndPath(1, "ecLite/convers/pubacct/publicAccountsInfo.action");
	}

}
