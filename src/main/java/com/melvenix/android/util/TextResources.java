package com.melvenix.android.util;

/**
 * The name the search pages use for the string helpers of {@link ResourceUtils}.
 */
public class TextResources extends ResourceUtils {
    private TextResources() {
    }
}
