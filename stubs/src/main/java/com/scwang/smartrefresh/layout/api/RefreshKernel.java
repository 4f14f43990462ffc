package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: what a
 * header may ask of the layout that holds it.
 */
public interface RefreshKernel {

    /** Fills the area the pulled header uncovers with this colour (0: none). */
    RefreshKernel requestDrawBackgroundForHeader(int backgroundColor);
}
