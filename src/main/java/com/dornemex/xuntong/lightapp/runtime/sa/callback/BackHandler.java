/*
 * One-method callback returning whether a back step can be handled.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 判断webview是否可以回退
 *
 */

public interface BackHandler {

    boolean canHandleBack();
}
