package com.galvonex.mediapicker;

/** The media picker's resource ids under the kind names its files use; each kind is the app's own R class. */
public final class MediaPickerResources {
    private MediaPickerResources() {}
    public static final class color extends com.jgxxjs.yzj.R.color { private color() {} }
    public static final class drawable extends com.jgxxjs.yzj.R.drawable { private drawable() {} }
    public static final class id extends com.jgxxjs.yzj.R.id { private id() {} }
    public static final class layout extends com.jgxxjs.yzj.R.layout { private layout() {} }
    public static final class string extends com.jgxxjs.yzj.R.string { private string() {} }
    public static final class style extends com.jgxxjs.yzj.R.style { private style() {} }
}
