package com.galvonex.web.view;

public interface WebViewLayout extends ScrollListener.ScrollListenerAware, WebHitTestResult.HitTestResultAware {

    void resetLayout();

    int getWebHeight();

    int getWebWidth();
}
