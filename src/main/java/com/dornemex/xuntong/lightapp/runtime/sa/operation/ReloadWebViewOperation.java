/*
 * Reloads the hosting web view on request: the WebNavigator is looked up among the runtime
 * arguments and its reload is posted to the UI thread, without the handler setting any response.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

public class ReloadWebViewOperation extends BaseJsOperation{
	private WebNavigator webViewControl; 
	public ReloadWebViewOperation(Activity activity, Object... runtimeArgs) {
		super(activity,runtimeArgs);
	}
	
	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		// Looked up on every call and kept in the field so the Runnable can reach it.
		webViewControl = (WebNavigator) findArg(WebNavigator.class);
		if(webViewControl == null) {
			// Without a navigator the call throws this package's IllegalArgumentException, not the
			// java.lang one.
			throw new IllegalArgumentException(mActivity.getString(R.string.not_support_use,"IWebViewOperation"));
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webViewControl.reload();
			}
		});
	}
}
