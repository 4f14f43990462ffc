/*
 * Shows the offline tip as a TextView marked with TIP_TAG at the top of the activity's content
 * container. That tag is the only state: show, isShowing and dismiss each look it up in the view
 * tree, so a second show does not stack another bar. The keyboard helpers work through the
 * InputMethodManager of the given context, using the focused view or the window's token.
 */
package com.galvonex.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

/**
 * The "no network" tip bar shown on top of a screen, and the soft keyboard helpers the same
 * screens use.
 */
public final class NetworkTipUtils {
    /**
     * Every lookup of the tip uses this tag, so any other view given the same tag would count as
     * the tip.
     */
    private static final String TIP_TAG = "network_tip";

    private NetworkTipUtils() {
    }

    // ---- network tip

    private static ViewGroup content(Activity activity) {
        // android.R.id.content is the container that holds the activity's own layout. A null
        // activity gives null, and each caller treats that as nothing to do.
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public static boolean isNetworkTipNeeded(Activity activity) {
        return !NetworkUtils.isConnected();
    }

    /**
     * Shows the tip bar while the device is offline; does nothing when online or already shown.
     */
    public static void show(Activity activity) {
        ViewGroup content = content(activity);
        if (content == null || isShowing(activity) || !isNetworkTipNeeded(activity)) {
            return;
        }
        TextView tip = new TextView(activity);
        tip.setTag(TIP_TAG);
        tip.setText(R.string.common_network_tip_unavailable);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xE6F15A4A);
        tip.setGravity(Gravity.CENTER);
        // The padding is 10 dp converted to pixels. At density 2.0 that is 20 px on each side.
        int pad = Math.round(10 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad, pad, pad);
        // A tap removes the tip. A later show call adds a new one if the device is still offline.
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        });
        // Full width, as tall as its text, pinned to the top. As the last child it draws over the
        // screen's own views.
        content.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public static void showNetworkTip(Activity activity) {
        show(activity);
    }

    public static void checkNetwork(Activity activity) {
        show(activity);
    }

    public static boolean isShowing(Activity activity) {
        ViewGroup content = content(activity);
        return content != null && content.findViewWithTag(TIP_TAG) != null;
    }

    public static boolean isTipShowing(Activity activity) {
        return isShowing(activity);
    }

    /**
     * Does nothing when no tip is present.
     */
    public static void dismiss(Activity activity) {
        ViewGroup content = content(activity);
        View tip = content == null ? null : content.findViewWithTag(TIP_TAG);
        if (tip != null) {
            content.removeView(tip);
        }
    }

    public static void hide(Activity activity) {
        dismiss(activity);
    }

    public static void dismissTip(Activity activity) {
        dismiss(activity);
    }

    // ---- soft keyboard

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's token still targets this activity's window.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        imm(activity).hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFrom(View view) {
        hideKeyboard(view);
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            // Focus comes first because the input method opens for the focused view.
            view.requestFocus();
            imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                showSoftInput(focus);
            } else {
                // With nothing focused there is no view to show input for, so the keyboard is
                // toggled instead.
                imm(activity).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    public static void showKeyboard(Activity activity) {
        showSoftInput(activity);
    }

    public static void toggleSoftInput(Activity activity) {
        if (activity != null) {
            // A toggle hides the keyboard if it is up and shows it if it is down, so the result
            // depends on the current state.
            imm(activity).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Whether the keyboard covers the window: the visible part is shorter than the window by more
     * than a quarter.
     */
    public static boolean isSoftInputShowing(Activity activity) {
        if (activity == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getRootView().getHeight();
        // With a root height of 2000 px and visible.bottom at 1400, the gap is 600, which exceeds
        // 500, so this gives true. With visible.bottom at 1900 the gap is 100, so false. A height
        // of 0 before layout gives false.
        return height > 0 && height - visible.bottom > height / 4;
    }

    public static boolean isKeyboardShowing(Activity activity) {
        return isSoftInputShowing(activity);
    }
}
