package com.galvonex.res.values;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class AnimIds extends com.jgxxjs.yzj.R.anim {
    }

    public static final class DimenIds extends com.jgxxjs.yzj.R.dimen {
    }

    public static final class StringIds extends com.jgxxjs.yzj.R.string {
    }
}
