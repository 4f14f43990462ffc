/*
 * Answers a page's query about which bridge API names this runtime supports. It returns a JSON
 * object that maps each requested name to true when either JsBridgeRegistry map holds it, and to
 * false otherwise.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsBridgeRegistry;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsApiCheckOperation extends BaseJsOperation {

	public JsApiCheckOperation(Activity activity, Object... args) {
		super(activity, args);
	}

	@Override
	public void handle(BridgeRequest bridgeRequest, JsResponse response)
			throws Exception {
		// Pending is set before the params are checked, so the missing-list exit also runs with
		// the response already pending.
		response.setPending(true);
		if (bridgeRequest.getParams() == null
				|| !bridgeRequest.getParams().has("jsApiList")) {
			response.failSilently(null);
			return;
		}

		JSONArray jsApiList = bridgeRequest.getParams().getJSONArray(
				"jsApiList");
		JSONObject result = new JSONObject();

		Map available = JsBridgeRegistry.getInstance(
				MelvenixApplication.getContext()).getJsOperationClasses();
		Map supportedApis = JsBridgeRegistry.getInstance(
				MelvenixApplication.getContext()).getOperationClasses();
		// Each name becomes one key. For example, ["a","b"] with only "a" registered gives
		// {"a":true,"b":false}; a repeated name rewrites the same key, and an empty list responds
		// with an empty object.
		for (int i = 0; i < jsApiList.length(); i++) {
			String method = jsApiList.getString(i);
			result.put(method,
					supportedApis.containsKey(method)
							|| available.containsKey(method));
		}

		response.respond(result);
	}

}
