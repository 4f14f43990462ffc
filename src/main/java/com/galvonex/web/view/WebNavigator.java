/*
 * Navigation and lifecycle operations on a web view: history, loading, stopping, destroying,
 * title, URL and touch listener.
 */
package com.galvonex.web.view;

import android.view.View;

public interface WebNavigator {
    boolean canGoBack();

    boolean canGoBackOrForward(int steps);

    void clearHistory();

    void destroy();

    void goBack();

    void goBackOrForward(int steps);

    void loadUrl(String url);

    void reload();

    void stopLoading();

    String getTitle();

    String getUrl();

    void setOnTouchListener(View.OnTouchListener listener);

}
