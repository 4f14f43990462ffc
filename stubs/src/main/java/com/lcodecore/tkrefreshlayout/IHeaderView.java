package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Stand-in for TwinklingRefreshLayout (com.lcodecorex:tkrefreshlayout), which no registry serves:
 * the header shown while the list is pulled down and refreshed. fraction is the pulled height
 * over headHeight (1 at the refresh line).
 */
public interface IHeaderView {

    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    /** The refresh ended; the header calls animEndListener.onAnimEnd() when it may hide. */
    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
