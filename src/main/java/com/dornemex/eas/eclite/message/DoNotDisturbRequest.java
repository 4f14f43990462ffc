/*
 * Builds a do-not-disturb update that is sent as a JSON body. Callers fill the four fields through
 * the setters, then getJsonBody packs them into one object, while getParams contributes no
 * name-value parameters. initRequest sets mode 2 and the endpoint path.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoNotDisturbRequest extends NetRequest
{
	/**
	 * Stored as 1 or 0 rather than as a boolean, so the JSON carries a number; it stays 0 until
	 * setEnable is called.
	 */
	private int enable;
	private String from;
	private String to;
	private String timezone;

	@Override
	public NameValuePair[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("enable", enable);
		params.put("from", from);
		params.put("to", to);
		params.put("timezone", timezone);
		JSONObject json = new JSONObject(params);
		return json;
	}

	@Override
	public boolean isJsonBody() {
		return true;
	}

	@Override
	public void initRequest() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/v2/updateDoNotDisturb");
	}

	public void setEnable(boolean enable) {
		this.enable = enable ? 1 : 0;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
