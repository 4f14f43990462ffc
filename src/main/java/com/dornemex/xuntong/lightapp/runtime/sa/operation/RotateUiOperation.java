/*
 * Sets the screen orientation requested by the page through an OrientationSetter target passed in
 * by the typed base class, then replies with the request's callback id.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旋转UI
 */
public class RotateUiOperation extends TypedJsOperation<RotateUiOperation.OrientationSetter> {
	public RotateUiOperation(Activity activity, Object... runtimeArgs) {
		super(activity, runtimeArgs);
	}

	@Override
	protected void handleData(BridgeRequest request, JsResponse response, RotateUiOperation.OrientationSetter target) {
		JSONObject params = request.getParams();
		// Null params mark the response as failed before the setter is touched.
		if (params == null) {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString2(R.string.analyse_params_error));
			return;
		}
		String orientation = params.optString("orientation");
		// The "orientation" string is passed through unchecked, and it is "" when absent.
		target.setOrientation(orientation);
		JSONObject object = new JSONObject();
		try {
			// The request's callback id is echoed back in the data payload.
			object.put("callBackId", request.getCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response.setData(object);
		response.sendResult();
	}

	@Override
	protected boolean shouldRunAsync() {
		return true;
	}

	@Override
	protected Class<OrientationSetter> getDataClass() {
		return OrientationSetter.class;
	}

	public interface OrientationSetter {
		public void setOrientation(String orientation);
	}
}
