/*
 * Contract for the object a WebView chrome client hands its work to. It joins activity-result,
 * bridge, progress and JS message wiring with back-press and destroy handling, and the nested
 * owner interface lets a host expose it.
 */
package com.galvonex.web.chrome;

import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.galvonex.web.core.WebBridge;
import com.galvonex.web.view.JsMessageListener;
import com.galvonex.web.view.ProgressListener;

/**
 * (WebChromeClient 代理)
 */
public interface ChromeClientDelegate extends ActivityResultListener, WebBridge.BridgeCallback,
        ProgressListener.ProgressListenerAware, JsMessageListener.JsMessageAware {

    /**
     * 处理返回键事件
     */
    boolean handleBackPressed();

    void onDestroy();

    /**
     * Implemented by hosts that expose their chrome delegate to callers.
     */
    interface ChromeClientOwner {
        ChromeClientDelegate getChromeClient();
    }

}
