package com.galvonex.face.res;

/**
 * Resource ids of the app under the group names the face views use; each group is the matching
 * nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class drawable extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class id extends com.jgxxjs.yzj.R.id {
    }

    public static final class string extends com.jgxxjs.yzj.R.string {
    }

    public static final class styleable extends com.jgxxjs.yzj.R.styleable {
    }
}
