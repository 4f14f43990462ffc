/*
 * Single-method callback that forward views call when their back-click area is tapped.
 */
package com.galvonex.im.forward.contract;

public interface ForwardClickListener {

    /**
     * 返回点击。
     */
    void onBackClick();
}
