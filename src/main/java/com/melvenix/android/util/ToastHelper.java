package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link ToastUtils2}.
 */
public class ToastHelper extends ToastUtils2 {
    private ToastHelper() {
    }
}
