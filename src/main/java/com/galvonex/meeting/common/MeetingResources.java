package com.galvonex.meeting.common;

/**
 * Resource ids of the app under the group names the common meeting code uses; each group is the
 * matching nested class of the app's R.
 */
public final class MeetingResources {
    private MeetingResources() {
    }

    public static final class String extends com.jgxxjs.yzj.R.string {
    }

    public static final class Color extends com.jgxxjs.yzj.R.color {
    }

    public static final class Drawable extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class Raw extends com.jgxxjs.yzj.R.raw {
    }

    public static final class dimen extends com.jgxxjs.yzj.R.dimen {
    }

    public static final class id extends com.jgxxjs.yzj.R.id {
    }

    public static final class layout extends com.jgxxjs.yzj.R.layout {
    }
}
