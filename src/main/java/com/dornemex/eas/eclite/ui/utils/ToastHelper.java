/*
 * Shows short toasts. Every overload ends in showToast(Context, CharSequence), which returns
 * without showing anything for a null context or an empty text.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts for a message text or a string resource; an empty text shows nothing.
 */
public class ToastHelper {

    public static void showToast(Context context, CharSequence msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A resource that resolves to an empty string also shows nothing, because the text goes
     * through the same check.
     */
    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    /**
     * Same as showToast, under another name.
     */
    public static void showMessage(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void show(Context context, CharSequence msg) {
        showToast(context, msg);
    }
}
