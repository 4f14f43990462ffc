/*
 * Listener for scroll offset changes with the maximum scroll, plus a registration interface.
 */
package com.galvonex.web.view;

public interface ScrollListener {
    void onScrollChanged(int l, int t, int oldL, int oldT, int maxScroll);

    interface ScrollListenerAware {
        void setWebViewScrollChangedListener(ScrollListener listener);
    }
}
