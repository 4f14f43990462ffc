package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link BitmapUtil2}; there is one class, this name only reaches
 * its (static) members.
 */
public class BitmapUtil extends BitmapUtil2 {
    private BitmapUtil() {
    }
}
