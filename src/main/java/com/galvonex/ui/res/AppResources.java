package com.galvonex.ui.res;

/**
 * Resource ids of the app under the group names this package's callers use; each group is the
 * matching nested class of the app's R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class string extends com.jgxxjs.yzj.R.string {
    }
}
