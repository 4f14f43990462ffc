package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link StringUtils2}; there is one class, this name only reaches
 * its (static) members.
 */
public class StringUtils extends StringUtils2 {
    private StringUtils() {
    }
}
