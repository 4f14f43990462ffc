/*
 * Every show variant ends in showToast(Context, CharSequence, int), which builds the toast on the
 * main thread. That thread records the toast and its expected end time in static fields. isShowing
 * and dismiss read those fields, so they only know about the most recent toast. Variants without a
 * Context take one from ResourceUtils.getContext(). Resource ids are turned into text before the
 * hand-off to the main thread.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts from any thread (posted to the main thread). Text may be a CharSequence or a
 * string resource id; the duration is Toast.LENGTH_SHORT unless given. The last toast shown is
 * kept, so getInstance().isShowing()/dismiss() can hide it early. The many names are the ones the
 * callers use.
 */
public class ToastUtils2 {
    /**
     * Shared instance for getInstance(); all state is static, so it holds none of its own.
     */
    private static final ToastUtils2 INSTANCE = new ToastUtils2();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Set only inside the show runnable, which runs on the main looper; each new toast replaces
     * the one before.
     */
    private static Toast lastToast;
    /**
     * SystemClock.uptimeMillis() value after which the last toast is taken as gone; dismiss sets
     * it to 0.
     */
    private static long lastHideAt;

    protected ToastUtils2() {
    }

    public static ToastUtils2 getInstance() {
        return INSTANCE;
    }

    public static void showToast(final Context context, final CharSequence text, final int duration) {
        // A null context or null/empty text returns before anything is posted, so lastToast and
        // lastHideAt stay as they were.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The toast is made with the application context when there is one, rather than the
        // context passed in.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast first makes the new one replace it at once instead
                // of waiting behind it.
                if (lastToast != null) {
                    lastToast.cancel();
                }
                lastToast = Toast.makeText(app, text, duration);
                // Expected end time: shown at uptime 10000 with LENGTH_SHORT gives 12000, with
                // LENGTH_LONG 13500. Any other duration value counts as 2000 ms.
                lastHideAt = SystemClock.uptimeMillis() + (duration == Toast.LENGTH_LONG ? 3500 : 2000);
                lastToast.show();
            }
        };
        // On the main thread the toast shows synchronously; from any other thread it is posted and
        // appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            // The string is looked up here on the caller's thread; then the text overload does the
            // null/empty check and the thread hand-off.
            showToast(context, context.getString(resId), duration);
        }
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * If ResourceUtils.getContext() returns null, the null check in showToast(Context, int) means
     * nothing is shown.
     */
    public static void showToast(int resId) {
        showToast(ResourceUtils.getContext(), resId);
    }

    /**
     * Based on time, not on the platform toast: true until the estimated end even if the system
     * hid the toast sooner.
     */
    public static boolean isShowing() {
        return lastToast != null && SystemClock.uptimeMillis() < lastHideAt;
    }

    public static void dismiss() {
        if (lastToast != null) {
            lastToast.cancel();
            // Zeroing the end time makes isShowing() false at once; lastToast stays set, so a
            // later show still cancels it.
            lastHideAt = 0;
        }
    }

    public static void show(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, CharSequence text, int duration) {
        showToast(context, text, duration);
    }

    public static void show(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void showWithDuration(Context context, CharSequence text, int duration) {
        showToast(context, text, duration);
    }

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        showToast(context, text, duration);
    }

    public static void showToastResDuration(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showMessageRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showTextToast(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showShortText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showInActivity(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showErrorToast(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showSuccessToast(Context context, CharSequence text) {
        showToast(context, text);
    }

    /**
     * The long variants differ only in passing Toast.LENGTH_LONG, which also sets the 3500 ms end
     * estimate.
     */
    public static void showLongText(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastById(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShort(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showTextRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showIfCompanyLocked(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showLong(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * Context-free variants depend on ResourceUtils.getContext(); with a null context they
     * silently show nothing.
     */
    public static void showToast(CharSequence text) {
        showToast(ResourceUtils.getContext(), text);
    }

    public static void show(CharSequence text) {
        showToast(ResourceUtils.getContext(), text);
    }

    public static void showMessage(CharSequence text) {
        showToast(ResourceUtils.getContext(), text);
    }

    public static void showShort(int resId) {
        showToast(ResourceUtils.getContext(), resId);
    }

    /**
     * A title with a detail line under it; an empty detail shows the title alone.
     */
    public static void showToast(Context context, CharSequence title, CharSequence detail) {
        // Title "Saved" and detail "2 files" give the two-line text "Saved\n2 files"; a null or
        // empty detail shows "Saved" alone.
        showToast(context, TextUtils.isEmpty(detail) ? title : title + "\n" + detail);
    }

    /** A notice with a title and its text (shown as one toast). */
    public static void showNoticeDialog(Context context, CharSequence title, CharSequence detail) {
        // No dialog is opened: it goes through the title/detail toast overload.
        showToast(context, title, detail);
    }

    public static void showMessage(Context context, CharSequence title, CharSequence detail) {
        showToast(context, title, detail);
    }

    public static void showLongToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToastText(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }
}
