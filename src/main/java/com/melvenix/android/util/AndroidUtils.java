package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link ActivityUtils} (soft keyboard and window helpers).
 */
public class AndroidUtils extends ActivityUtils {
    private AndroidUtils() {
    }
}
