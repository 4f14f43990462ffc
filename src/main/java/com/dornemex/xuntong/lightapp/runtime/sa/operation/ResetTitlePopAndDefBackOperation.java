/*
 * Restores the default title bar of the hosting page: the TitleBarController is taken from the
 * runtime arguments and resetTitleBar runs on the UI thread. A missing controller throws the
 * package's IllegalArgumentException, and nothing is written to the response.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

public class ResetTitlePopAndDefBackOperation extends BaseJsOperation {
	public ResetTitlePopAndDefBackOperation(Activity activity, Object... runtimeArgs) {
		super(activity, runtimeArgs);
	}

	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		// Declared final so the anonymous Runnable can capture it.
		final TitleBarController titleBarController = (TitleBarController) findArg(TitleBarController.class);
		if (titleBarController == null) {
			throw new IllegalArgumentException(ResourceUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				titleBarController.resetTitleBar();

			}
		});

	}
}
