package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: the
 * refresh layout as its header and listeners see it.
 */
public interface RefreshLayout {

    /** Ends the running refresh after delayed ms; the header then shows the result and hides. */
    RefreshLayout finishRefresh(int delayed, boolean success);
}
