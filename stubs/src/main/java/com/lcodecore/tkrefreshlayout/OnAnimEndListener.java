package com.lcodecore.tkrefreshlayout;

/**
 * Stand-in for TwinklingRefreshLayout (com.lcodecorex:tkrefreshlayout), which no registry serves.
 */
public interface OnAnimEndListener {

    void onAnimEnd();
}
