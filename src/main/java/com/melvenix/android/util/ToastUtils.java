package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link ToastUtils2}; there is one class, this name only reaches
 * its (static) members.
 */
public class ToastUtils extends ToastUtils2 {
    private ToastUtils() {
    }
}
