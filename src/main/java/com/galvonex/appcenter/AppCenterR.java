package com.galvonex.appcenter;

/** The app center's resource ids under the kind names its files use; each kind is the app's own R class. */
public final class AppCenterR {
    private AppCenterR() {}
    public static final class ColorRes extends com.jgxxjs.yzj.R.color { private ColorRes() {} }
    public static final class color extends com.jgxxjs.yzj.R.color { private color() {} }
    public static final class drawable extends com.jgxxjs.yzj.R.drawable { private drawable() {} }
    public static final class id extends com.jgxxjs.yzj.R.id { private id() {} }
    public static final class layout extends com.jgxxjs.yzj.R.layout { private layout() {} }
    public static final class string extends com.jgxxjs.yzj.R.string { private string() {} }
    public static final class DrawableRes extends com.jgxxjs.yzj.R.drawable { private DrawableRes() {} }
    public static final class IdRes extends com.jgxxjs.yzj.R.id { private IdRes() {} }
    public static final class LayoutRes extends com.jgxxjs.yzj.R.layout { private LayoutRes() {} }
    public static final class StringRes extends com.jgxxjs.yzj.R.string {
        private StringRes() {}
        /** The app center's ext_170 is its add label; the app's own ext_170 is the subscriptions' title. */
        public static final int ext_170 = com.jgxxjs.yzj.R.string.add;
    }
}
