/*
 * View-level operations: scroll to top and content size, plus scroll listening and hit testing.
 */
package com.galvonex.web.view;

public interface WebViewLayout extends ScrollListener.ScrollListenerAware, WebHitTestResult.HitTestResultAware {

    void scrollToTop();

    int getWebHeight();

    int getWebWidth();
}
