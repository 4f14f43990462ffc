package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link StringUtils2}.
 */
public class StringUtil extends StringUtils2 {
    private StringUtil() {
    }
}
