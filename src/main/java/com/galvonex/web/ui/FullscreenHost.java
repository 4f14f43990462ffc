/*
 * Lets a host report whether fullscreen is allowed and supply the container used for it.
 */
package com.galvonex.web.ui;

import android.widget.FrameLayout;

/**
 * Desc: 是否支持全屏提供类型
 */
public interface FullscreenHost {
    FrameLayout getFullscreenContainer();

    boolean isFullscreenEnabled();
}
