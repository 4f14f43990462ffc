package com.galvonex.im.forward.contract;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One area of the forward dialog (title, content, text detail or input bar). initView inflates the
 * area into the dialog's container for it; the other methods of the sub-contracts may only be
 * called after that.
 */
public interface BaseForwardView {

    void initView(Context context, FrameLayout container);
}
