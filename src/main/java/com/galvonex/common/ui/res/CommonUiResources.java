package com.galvonex.common.ui.res;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class CommonUiResources {
    private CommonUiResources() {
    }

    public static final class IdRes extends com.jgxxjs.yzj.R.id {
    }

    public static final class LayoutRes extends com.jgxxjs.yzj.R.layout {
    }
}
