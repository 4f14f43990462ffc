/*
 * Callback the card presenter uses to show or hide loading, to signal before a capture, and to get
 * the crop size.
 */
package com.galvonex.scan.card;

public interface CardScanView {

    interface Callback {
        void showLoading();

        void hideLoading();

        void onBeforeCapture();

        int[] getCropSize();
    }
}
