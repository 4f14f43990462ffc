package com.galvonex.scan.card.callback;

/** The scan screen as the business-card capture sees it. */
public interface CardCaptureCallback {
    /** {width, height} of the camera preview, the space of the viewfinder's crop rectangle. */
    int[] getPreviewSize();

    void hideBottomLayout();

    void startTipAnimation();

    void stopTipAnimation();
}
