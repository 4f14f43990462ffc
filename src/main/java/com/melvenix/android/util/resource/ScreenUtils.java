package com.melvenix.android.util.resource;

/**
 * The name the check-in home uses for {@link com.melvenix.android.util.ResourceUtils.ScreenUtils}.
 */
public class ScreenUtils extends com.melvenix.android.util.ResourceUtils.ScreenUtils {
    private ScreenUtils() {
    }
}
