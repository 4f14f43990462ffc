package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link ResourceUtils}; there is one class, this name only
 * reaches its (static) members.
 */
public class StringResolver extends ResourceUtils {
    private StringResolver() {
    }
}
