package com.galvonex.ui.res;

/**
 * Resource ids of the app under the group names this package's callers use; each group is the
 * matching nested class of the app's R.
 */
public final class UiRes {
    private UiRes() {
    }

    public static final class UiAnimRes extends com.jgxxjs.yzj.R.anim {
    }

    public static final class UiColorRes extends com.jgxxjs.yzj.R.color {
    }

    public static final class UiDrawableRes extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class UiIdRes extends com.jgxxjs.yzj.R.id {
    }

    public static final class UiLayoutRes extends com.jgxxjs.yzj.R.layout {
        /** The media picker's viewer casts large_image to a SubsamplingScaleImageView: its own layouts. */
        public static final int choose_touch_image = com.jgxxjs.yzj.R.layout.choose_mp_touch_image;
        public static final int choose_image = com.jgxxjs.yzj.R.layout.choose_mp_image;
    }

    public static final class UiStringRes extends com.jgxxjs.yzj.R.string {
    }
}
