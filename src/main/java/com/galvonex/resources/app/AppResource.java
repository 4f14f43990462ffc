package com.galvonex.resources.app;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class AppResource {
    private AppResource() {
    }

    public static final class Drawable2 extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class Id extends com.jgxxjs.yzj.R.id {
    }

    public static final class Layout2 extends com.jgxxjs.yzj.R.layout {
    }
}
