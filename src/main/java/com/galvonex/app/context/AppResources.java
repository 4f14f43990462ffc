package com.galvonex.app.context;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class AnimRes extends com.jgxxjs.yzj.R.anim {
    }

    public static final class ColorIds extends com.jgxxjs.yzj.R.color {
    }

    public static final class ColorRes extends com.jgxxjs.yzj.R.color {
    }

    public static final class DimenIds extends com.jgxxjs.yzj.R.dimen {
    }

    public static final class DimenRes extends com.jgxxjs.yzj.R.dimen {
    }

    public static final class DrawableIds extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class DrawableRes extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class LayoutIds extends com.jgxxjs.yzj.R.layout {
    }

    public static final class StringIds extends com.jgxxjs.yzj.R.string {
    }

    public static final class StyleRes extends com.jgxxjs.yzj.R.style {
    }

    public static final class ViewIds extends com.jgxxjs.yzj.R.id {
    }
}
