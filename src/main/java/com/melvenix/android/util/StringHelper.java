package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link StringUtils2}.
 */
public class StringHelper extends StringUtils2 {
    private StringHelper() {
    }
}
