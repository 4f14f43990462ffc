package com.galvonex.ui.common;

/**
 * Resource ids of the app under the group names this package's callers use; each group is the
 * matching nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class LayoutIds extends com.jgxxjs.yzj.R.layout {
    }

    public static final class Styles extends com.jgxxjs.yzj.R.style {
    }

    public static final class ViewIds extends com.jgxxjs.yzj.R.id {
    }
}
