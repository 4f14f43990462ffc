/*
 * Joins the WebView delegate contract with result-listener awareness and a hook that binds hybrid
 * app info; the nested provider hands such handlers out.
 */
package com.galvonex.web.client;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;

/**
 * 处理WebClient相关方法功能和事件的接口
 */
public interface WebClientHandler extends ResultListener.ResultListenerAware, WebViewDelegate {

    void bindHybridCallback(HybridAppInfo hybridAppInfo);

    /**
     * 获取WebClientHandler 对象
     */
    public interface WebClientProvider {

        WebClientHandler getWebClient();
    }
}
