/*
 * Each nested class extends one nested class of the app's R and adds nothing, so the static
 * resource constants it inherits can be read through it. For example, MeetingResources.id.x and
 * MeetingResources.IdRes.x name the same constant as the app's R.id.x.
 */
package com.zennoria.meeting.call;

/**
 * Resource ids of the app under the group names the meeting code uses; each group is the matching
 * nested class of the app's R.
 */
public final class MeetingResources {
    private MeetingResources() {
    }

    /**
     * Several names point at the same R group: IdRes and id both extend R.id. The layout, string,
     * color, dimen and drawable groups likewise have two to four names each, while style and
     * styleable have one.
     */
    public static final class IdRes extends com.jgxxjs.yzj.R.id {
    }

    public static final class id extends com.jgxxjs.yzj.R.id {
    }

    public static final class LayoutRes extends com.jgxxjs.yzj.R.layout {
    }

    public static final class layout extends com.jgxxjs.yzj.R.layout {
    }

    public static final class MeetingStrings extends com.jgxxjs.yzj.R.string {
    }

    public static final class StringRes extends com.jgxxjs.yzj.R.string {
    }

    public static final class string extends com.jgxxjs.yzj.R.string {
    }

    public static final class ColorRes extends com.jgxxjs.yzj.R.color {
    }

    public static final class MeetingColors extends com.jgxxjs.yzj.R.color {
    }

    public static final class color extends com.jgxxjs.yzj.R.color {
    }

    public static final class DimenRes extends com.jgxxjs.yzj.R.dimen {
    }

    public static final class dimen extends com.jgxxjs.yzj.R.dimen {
    }

    public static final class DrawableRes extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class ResDrawable extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class MeetingIcons extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class drawable extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class MeetingStyles extends com.jgxxjs.yzj.R.style {
    }

    public static final class StyleableRes extends com.jgxxjs.yzj.R.styleable {
    }
}
