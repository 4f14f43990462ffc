package com.galvonex.commonui.res;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class CommonResources {
    private CommonResources() {
    }

    public static final class style extends com.jgxxjs.yzj.R.style {
    }
}
