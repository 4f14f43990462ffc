/*
 * Callback run by CloseButtonBinder when its close button is clicked.
 */
package com.galvonex.web.ui;

/**
 * Desc:视图关闭回调
 */
public interface CloseCallback {
    void onCloseClicked();
}
