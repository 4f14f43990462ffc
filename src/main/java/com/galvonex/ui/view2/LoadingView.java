/*
 * Callbacks to start loading, report integer progress and hide. The interface enforces no call
 * order.
 */
package com.galvonex.ui.view2;

public interface LoadingView {

    void startLoading();

    void onLoadingProgress(int progress);

    void hideLoading();
}
