/*
 * Collects optional settings for the status and navigation bars and applies them to an activity's
 * window in apply(). Null or -1 fields mean "leave as is", so only settings that were set change
 * flags, colours or the content root. applySystemUiFlags merges layout and visibility bits into
 * the decor view's flags. It sets dark status bar icons through vendor reflection and the standard
 * light-status-bar flag, and darkens the bar colour where dark icons are unsupported. Vendor
 * builds are detected from system properties read through a getprop process. Nothing runs when the
 * static enabled switch is off, or below API 21 while lollipopOnly is true.
 */
package com.galvonex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class StatusBarHelper {

    /** default on */
    public static boolean enabled = true;

    private boolean lollipopOnly = true;
    /**
     * -1 means unset; 0, 1 and 2 pick the layout modes listed in applySystemUiFlags.
     */
    private int statusBarMode = -1;
    /**
     * -1 means unset; its modes decide whether the status bar, the navigation bar or both are
     * hidden.
     */
    private int navigationBarMode = -1;
    /**
     * Null leaves icons alone; true asks for dark icons, false for light ones.
     */
    private Boolean darkIcon = null;
    private Integer statusBarColor = null;
    private Integer navigationBarColor = null;
    /** Null leaves the window's translucent-status flag and the content's fitsSystemWindows alone. */
    private Boolean translucent = null;
    /**
     * Null leaves it alone; otherwise it is applied to the first child of android.R.id.content.
     */
    private Boolean fitsSystemWindows = null;

    @TargetApi(VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    private void applySystemUiFlags(Activity activity, Window window) {
        final View decor = window.getDecorView();
        // Starting from the current flags keeps the bits this method does not touch, and the
        // compare at the end skips the call when nothing changed.
        final int originalFlags = decor.getSystemUiVisibility();
        int flags = originalFlags;
        Integer statusColor = statusBarColor;

        if (statusBarMode != -1) {
            // Any set mode adds LAYOUT_STABLE, so content insets stay put when bars show or hide;
            // a value outside 0–2 adds only this bit.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            // 0: 布局不延伸到状态栏; 1: 布局延伸到状态栏; 2: 布局同时延伸到导航栏
            switch (statusBarMode) {
                case 0:
                    flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
                case 1:
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
                case 2:
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
            }
        }

        if (navigationBarMode != -1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            // 0: 显示系统栏; 1: 隐藏状态栏; 2: 隐藏状态栏和导航栏
            switch (navigationBarMode) {
                case 0:
                    flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                    flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    flags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
                case 1:
                    flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    // IMMERSIVE_STICKY comes with each hiding mode, so a swipe shows the bars only
                    // for a while.
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
                case 2:
                    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
            }
        }

        if (darkIcon != null) {
            // On the detected vendor builds, both the reflection call and the standard flag below
            // are applied.
            if (supportsDarkIcon()) {
                if (isMiui()) {
                    setMiuiDarkMode(window, darkIcon);
                }
                if (isFlyme()) {
                    // Looked up by reflection because the method is not part of the standard
                    // Activity; if it is missing, the error is logged and the step is skipped.
                    Method mMethod = null;
                    try {
                        mMethod = Activity.class
                                .getMethod("setStatusBarDarkIcon", Boolean.TYPE);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    if (mMethod != null) {
                        try {
                            mMethod.invoke(activity, (boolean)darkIcon);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (darkIcon) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            } else {
                // Without dark icon support, a request for dark icons darkens the status bar
                // colour instead. The stored colour is left as it is, so each apply() darkens it
                // only once. With no colour set, nothing changes.
                if (darkIcon) {
                    if (statusBarColor != null) {
                        statusColor = darkenColor(statusBarColor);
                    }
                }
            }
        }

        if (flags != originalFlags) {
            decor.setSystemUiVisibility(flags);
        }

        // Setting either colour clears translucent status and enables bar background drawing, both
        // needed for the colour calls to show. apply() later re-adds translucent status when
        // translucent is true, which overrides this.
        if (statusBarColor != null || navigationBarColor != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (statusBarColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // statusColor is the darkened copy when dark icons were requested but are
                // unsupported.
                window.setStatusBarColor(statusColor);
            }

            if (navigationBarColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(navigationBarColor);
            }
        }
    }

    /**
     * On the isMiui build only version 6 and later count, on the isFlyme build always, and
     * elsewhere from API 23, which added SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    private static boolean supportsDarkIcon() {
        if (isMiui()) {
            return isMiuiV6OrLater();
        }
        if (isFlyme()) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return true;
    }

    private static boolean isFlyme() {
        // A null or empty property, as after a getprop failure, means no.
        String displayId = getSystemProperty("ro.build.display.id");
        if (!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")) {
            return true;
        }
        return false;
    }

    /**
     * A name like "V12" is parsed after its first letter: 12 ≥ 6 gives true and "V5" gives false.
     * A non-empty name not shaped as v plus digits, or one that fails to parse, counts as 6 or
     * later; an empty one counts as earlier.
     */
    private static boolean isMiuiV6OrLater() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        if (!Pattern.compile("[vV]\\d+").matcher(version).matches()) {
            return true;
        }
        try {
            return Integer.parseInt(version.substring(1)) >= 6;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Any non-empty version-name property marks this build.
     */
    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Calls setExtraFlags(value, mask) with the flag as mask, so dark passes the flag and light
     * passes 0. Each reflection failure is logged and ignored, leaving the window unchanged.
     */
    private static void setMiuiDarkMode(Window window, boolean dark) {
        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz
                    .getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the live decor flags, so it reflects LAYOUT_FULLSCREEN set by any code; below API 16
     * it is false.
     */
    public static boolean isLayoutFullscreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    /**
     * Runs "getprop <name>" as a child process and returns its first output line: empty for an
     * unset property, null with no output, and "" on IOException. The finally block closes the
     * reader and destroys the process on every path.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            return line;
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * A fully transparent colour is replaced by a black overlay with alpha 0x40 and returned as
     * that. An opaque colour loses 64 per channel, floored at 0: 0xFF808080 becomes 0xFF404040,
     * and 0xFF203040 becomes 0xFF000000. Partly transparent colours come back unchanged.
     */
    private static int darkenColor(int color) {
        int opacity = Color.alpha(color);
        int value = color;
        if (opacity == 0) {
            value = Color.parseColor("#40000000");
        }
        opacity = Color.alpha(value);
        if (opacity == 255) {
            int r = Color.red(value) - 64;
            int g = Color.green(value) - 64;
            int b = Color.blue(value) - 64;
            if (r <= 0) {
                r = 0;
            }
            if (g <= 0) {
                g = 0;
            }
            if (b <= 0) {
                b = 0;
            }
            value = Color.rgb(r, g, b);
        }
        return value;
    }

    /**
     * Order: bar flags and colours first, then the translucent-status flag, then
     * fitsSystemWindows; each optional step is skipped while its field is null.
     */
    public void apply(Activity activity) {
        if (enabled && (!this.lollipopOnly || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            this.applySystemUiFlags(activity, activity.getWindow());
            if (translucent != null) {
                if (translucent) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            if (fitsSystemWindows != null) {
                ViewGroup content = activity.findViewById(android.R.id.content);
                // Only the view set as content is changed; before setContentView there is no
                // child, and the step is skipped.
                View root = content == null ? null : content.getChildAt(0);
                if (root != null) {
                    root.setFitsSystemWindows(fitsSystemWindows);
                }
            }
        }
    }

    public void setTranslucent(boolean translucent) {
        this.translucent = translucent;
    }

    public void setTranslucentStatus(boolean translucent) {
        setTranslucent(translucent);
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
    }

    public void setDarkIcon(boolean set_enabled) {
        this.darkIcon = set_enabled;
    }

    public void setLollipopOnly(boolean lollipop_only) {
        this.lollipopOnly = lollipop_only;
    }

    /**
     * Takes 0, 1 or 2; -1 means leave unchanged.
     */
    public void setStatusBarMode(int mode) {
        this.statusBarMode = mode;
    }

    public void setStatusBarColor(@ColorInt int color) {
        this.statusBarColor = color;
    }

    public void setNavigationBarMode(int mode) {
        this.navigationBarMode = mode;
    }


}
