package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: a
 * header view placed inside a SmartRefreshLayout, told of each step of a pull and a refresh.
 */
public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    /** The finger pulls the header down: percent is offset / height (1 at the refresh line). */
    void onPulling(float percent, int offset, int height, int extendHeight);

    /** The header moves back (or to the refresh line) after the finger left. */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /** Released past the refresh line: the header moves to it and the refresh starts. */
    void onReleased(RefreshLayout layout, int height, int extendHeight);

    /** The refresh has started. */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** The refresh has ended; returns how many ms the header stays before it hides. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);
}
