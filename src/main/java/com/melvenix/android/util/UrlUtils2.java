package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link UrlUtils}; there is one class, this name only reaches
 * its (static) members.
 */
public class UrlUtils2 extends UrlUtils {
    private UrlUtils2() {
    }
}
