package com.galvonex.common.ui.res;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class CommonResources {
    private CommonResources() {
    }

    public static final class ColorIds extends com.jgxxjs.yzj.R.color {
    }

    public static final class DrawableIds extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class LayoutIds extends com.jgxxjs.yzj.R.layout {
    }

    public static final class ViewIds extends com.jgxxjs.yzj.R.id {
    }
}
