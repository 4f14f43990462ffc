package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: how a
 * header moves; Translate: it comes down with the content.
 */
public enum SpinnerStyle {
    Translate
}
