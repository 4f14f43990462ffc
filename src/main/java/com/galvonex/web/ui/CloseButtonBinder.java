/*
 * Binds a close button to a CloseCallback and toggles it on visibility events. The button is
 * hidden when the event reports visible and shown when it reports not visible.
 */
package com.galvonex.web.ui;

import android.view.View;

/**
 * Desc: 关闭按钮
 */
public class CloseButtonBinder implements AbsWebController.VisibilityListener {
    private View closeButton;
    private CloseCallback closeCallback;
    private boolean bound;

    public CloseButtonBinder(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    public void bindCloseButton(View closeButton) {
        this.closeButton = closeButton;
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself before the callback runs.
                CloseButtonBinder.this.closeButton.setVisibility(View.GONE);
                CloseButtonBinder.this.closeCallback.onCloseClicked();
            }
        });
        bound = true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Events that arrive before bindCloseButton are dropped, because closeButton is still
        // null.
        if (!bound) {
            return;
        }
        closeButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
