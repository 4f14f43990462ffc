package com.melvenix.android.util;

/**
 * The name part of the code uses for the cast helper of {@link ResourceUtils}.
 */
public class CastUtils extends ResourceUtils {
    private CastUtils() {
    }
}
