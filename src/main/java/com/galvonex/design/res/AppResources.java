package com.galvonex.design.res;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class color extends com.jgxxjs.yzj.R.color {
    }
}
