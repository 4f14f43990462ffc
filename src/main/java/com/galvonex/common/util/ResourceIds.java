package com.galvonex.common.util;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Colors extends com.jgxxjs.yzj.R.color {
    }

    public static final class string extends com.jgxxjs.yzj.R.string {
    }
}
