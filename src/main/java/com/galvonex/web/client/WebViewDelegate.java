/*
 * Contract for a WebView client delegate that takes a page-event listener and an app id, on top of
 * two inherited callback contracts.
 */
package com.galvonex.web.client;

import com.melvenix.android.ui.model.WeakRefModel;
import com.dornemex.xuntong.lightapp.runtime.listener.ActionListener;
import com.galvonex.web.core.WebBridge;

/**
 * 处理WebView 相关代理方法、功能和事件的接口
 */
public interface WebViewDelegate extends WeakRefModel.WeakRefListenerMarker, WebBridge.BridgeCallback {

    void setPageCallback(ActionListener pageListener);

    void setAppId(String appId);
}
