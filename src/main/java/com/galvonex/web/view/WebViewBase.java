/*
 * Combined type a concrete web view must implement: bridge host, layout, navigation and hit
 * testing.
 */
package com.galvonex.web.view;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;

public interface WebViewBase extends BridgeHost, WebViewLayout, WebNavigator, WebHitTestResult.HitTestResultAware {

}
