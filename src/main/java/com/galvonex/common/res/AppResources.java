package com.galvonex.common.res;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class StringIds extends com.jgxxjs.yzj.R.string {
    }

    public static final class id extends com.jgxxjs.yzj.R.id {
    }

    public static final class layout extends com.jgxxjs.yzj.R.layout {
    }
}
