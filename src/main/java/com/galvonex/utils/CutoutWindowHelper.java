/*
 * Lets an activity's window draw into the display cutout area and can report the cutout's top safe
 * inset through a three-way callback. On API 28 and above, applyCutoutMode changes the window
 * attributes. It then reads the insets later on the decor view's queue and calls onCutoutHeight or
 * onNoCutout. On older versions it only calls onCutoutUnsupported. The two no-argument entry
 * points are the same call with no callback.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 刘海屏适配工具类
 */
public class CutoutWindowHelper {
    /**
     * The activity whose window every call changes; it is set once in the constructor and kept for
     * the helper's lifetime.
     */
    private Activity activity;

    public CutoutWindowHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 使窗口延伸至刘海屏区域
     */
    public void applyCutoutMode() {
        applyCutoutMode(null);
    }

    public void applyCutoutModeDefault() {
        applyCutoutMode(null);
    }

    /**
     * A null callback still gets the window changes, but no inset detection is posted.
     */
    public void applyCutoutMode(CutoutCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

            if (callback != null) {
                // Posting defers the inset read until the decor view runs its queued work.
                // getRootWindowInsets returns null while the view is not attached, and that case
                // falls through to onNoCutout.
                window.getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets insets = window.getDecorView().getRootWindowInsets();
                        if (insets != null) {
                            // 获取刘海高度
                            DisplayCutout cutout = insets.getDisplayCutout();
                            int cutoutHeight = cutout != null ? cutout.getSafeInsetTop() : 0;
                            // A zero top inset is reported as no cutout, so a device whose cutout
                            // safe top inset is zero lands in onNoCutout even when a cutout exists.
                            if (cutoutHeight > 0) {
                                callback.onCutoutHeight(cutoutHeight);
                                return;
                            }
                        }
                        // 没有刘海屏或无法检测
                        callback.onNoCutout();
                    }
                });
            }
        } else {
            // 低版本不支持刘海屏
            if (callback != null) {
                // On this path the window is not changed, because layoutInDisplayCutoutMode is
                // only available from API 28.
                callback.onCutoutUnsupported();
            }
        }
    }

    /**
     * 刘海屏检测回调接口
     */
    public interface CutoutCallback {
        void onCutoutHeight(int height); // 异步检测到有刘海屏

        void onNoCutout(); // 异步检测到无刘海屏

        void onCutoutUnsupported(); // 系统版本不支持
    }

    /**
     * 简化的回调抽象类
     */
    public static abstract class CutoutCallbackAdapter implements CutoutCallback {
        /**
         * onCutoutHeight stays abstract, so a subclass must still implement it; the other two
         * callbacks do nothing by default.
         */
        @Override
        public void onNoCutout() {
            // 默认实现
        }

        @Override
        public void onCutoutUnsupported() {
            // 默认实现
        }
    }
}
