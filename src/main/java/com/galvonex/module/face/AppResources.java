package com.galvonex.module.face;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class anim extends com.jgxxjs.yzj.R.anim {
    }

    public static final class id extends com.jgxxjs.yzj.R.id {
    }

    public static final class layout extends com.jgxxjs.yzj.R.layout {
    }

    public static final class string extends com.jgxxjs.yzj.R.string {
    }
}
