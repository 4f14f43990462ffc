package com.galvonex.context.res;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class ColorRes extends com.jgxxjs.yzj.R.color {
    }

    public static final class DrawableRes extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class StringIds extends com.jgxxjs.yzj.R.string {
    }

    public static final class Styleables extends com.jgxxjs.yzj.R.styleable {
    }

    public static final class ViewIds extends com.jgxxjs.yzj.R.id {
    }
}
