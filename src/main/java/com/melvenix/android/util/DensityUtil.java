package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link DensityUtils}.
 */
public class DensityUtil extends DensityUtils {
    private DensityUtil() {
    }
}
