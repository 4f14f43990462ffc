/*
 * Opens an audio recording dialog for a web app and reports the finished recording back to the
 * page. handle reads a duration in minutes, marks the response pending and, on the UI thread,
 * checks the record-audio permission before showing the dialog. The dialog then calls back into
 * onRecordFinished or onRecordError, which answer the pending response. Without permission the
 * request fails at once with error code 100.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.recordediter.RecordEditerDialog;
import com.melvenix.android.recordediter.RecordEditerListener;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordEditerOperation extends BaseAppOperation implements RecordEditerListener {

	/**
	 * Set by each handle call and read when the dialog is built; the unit is minutes.
	 */
	private int durationMinutes;

	public RecordEditerOperation(Activity activity, Object... runtimeArgs) {
		super(activity, runtimeArgs);
	}

	private void showRecordDialog() {
		// Recordings go to the app's web-view audio directory, looked up by its app id.
		String path = PathUtils.getWebViewAudioDir(getAppId());
		RecordEditerDialog dialog = new RecordEditerDialog(mActivity);
		dialog.setPath(path);
		dialog.setCallback(this);
		// Converts minutes to seconds: a duration of "5" gives a limit of 300.
		dialog.setMaxDuration(durationMinutes * 60);
	}

	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		super.handle(request, response);
		JSONObject object = request.getParams();
		if (object == null) {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
			return;
		}

		String durationStr = object.optString("duration");
		if (!TextUtils.isEmpty(durationStr)) {
			// A non-numeric "duration" makes parseInt throw NumberFormatException out of handle.
			durationMinutes = Integer.parseInt(durationStr);
		} else {
			// A missing or empty duration means one minute, which becomes a 60-second limit.
			durationMinutes = 1;
		}

		response.setPending(true);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// From Android 6.0 the runtime permission is checked. A missing permission
				// triggers the system request with request code 1 but still fails this call, and
				// nothing here retries after the grant.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 6.0
					if (PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
						// 有权限
						showRecordDialog();
					} else {
						// 无权限
						PermissionUtils.requestPermission(mActivity, 1,
								Manifest.permission.RECORD_AUDIO);
						RecordEditerOperation.this.response.setSuccess(false);
						RecordEditerOperation.this.response.setErrorCode(100);
						RecordEditerOperation.this.response.setError(ResourceUtils.getString2(R.string.no_permission));
						RecordEditerOperation.this.response.sendResult();
					}
				} else {
					// 6.0以下
					PermissionHelper.checkPermission(new PermissionHelper.PermissionCallback() {

						@Override
						public void onPermissionResult(boolean result) {
							if (result) {
								showRecordDialog();
							} else {
								RecordEditerOperation.this.response.setSuccess(false);
								RecordEditerOperation.this.response.setErrorCode(100);
								RecordEditerOperation.this.response.setError(
										ResourceUtils.getString2(R.string.no_permission));
								RecordEditerOperation.this.response.sendResult();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onRecordFinished(String localId, long len, String format, long size) {
		// The result object carries localId, len, format and size exactly as the dialog reported
		// them.
		JSONObject object = new JSONObject();
		try {
			object.put("localId", localId);
			object.put("len", len);
			object.put("format", format);
			object.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response.respond(object);
	}

	@Override
	public void onRecordError(String error) {
		// The dialog's error message is passed to the page through failSilently.
		response.failSilently(error);
	}
}
