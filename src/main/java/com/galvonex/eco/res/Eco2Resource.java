package com.galvonex.eco.res;

/**
 * Resource ids of the app under the group names this package's code uses; each group is the
 * matching nested class of the app's R.
 */
public final class Eco2Resource {
    private Eco2Resource() {
    }

    public static final class Dimen extends com.jgxxjs.yzj.R.dimen {
    }

    public static final class Drawable extends com.jgxxjs.yzj.R.drawable {
    }

    public static final class Id extends com.jgxxjs.yzj.R.id {
    }

    public static final class Layout extends com.jgxxjs.yzj.R.layout {
    }
}
