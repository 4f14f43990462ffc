/*
 * Sends a JSON body with the current open token and an update time to a URL given by the caller.
 * It adds open-token, appkey and signature headers. The response body comes back as the raw
 * InputStream rather than parsed JSON.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOutsideFriendRequest extends PureJSONRequest<InputStream> {
	private String updateTime;


	public DownloadOutsideFriendRequest(String url) {
		// No callback is handed to the superclass.
		super(url, null);
	}

	@Override
	public  Map<String, String>  getHeaders() {
		Map<String, String>  headers = super.getHeaders();
		// The token is read from EmpAccountManager each time headers are built, so it follows the
		// current account.
		headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.headerSignature());
		return headers;
	}

	@Override
	public String getPureJSON() throws JSONException {

		JSONObject json = new JSONObject();
		String tokenStr = EmpAccountManager.getInstance().getOpenToken();
		json.put("token", tokenStr);
		// If setUpdateTime was never called, updateTime is null and JSONObject.put drops the key
		// from the body.
		json.put("updateTime", updateTime);
		return json.toString();
	}

	@Override
	protected InputStream parse(String jsonStr) throws ParseException {
		return null;
	}

	@Override
	public Response<InputStream> parseNetworkResponse(RawResponse rawResponse) {
		if(rawResponse.getStatusCode() == HttpURLConnection.HTTP_OK
				&& rawResponse.getInputStream() != null){
			return Response.success(rawResponse.getInputStream());
		}
		return null;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
