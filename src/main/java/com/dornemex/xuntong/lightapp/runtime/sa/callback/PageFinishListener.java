/*
 * Callback notified when a page has finished loading.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 页面生命周期回调
 *
 */

public interface PageFinishListener {

    void onPageFinished();
}
