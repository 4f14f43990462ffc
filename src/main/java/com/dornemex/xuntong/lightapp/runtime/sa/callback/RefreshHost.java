/*
 * Host hook that refreshes the web view and reports its refresh state as an int.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 刷新Webview
 *
 */

public interface RefreshHost {

    void refreshView();

    int getRefreshState();
}
