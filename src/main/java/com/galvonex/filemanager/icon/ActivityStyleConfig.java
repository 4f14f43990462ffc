/*
 * Holds optional window style settings for an activity and applies them to its window in one pass
 * when apply is called. The setters only record values. apply checks the static enabled switch and
 * the API level, then applyStyle turns the bar modes and the dark-icon choice into system UI
 * visibility flags and sets the bar colors. Dark icons use platform-specific hooks found by
 * reflection, detected by reading system properties through a getprop process. Where dark icons
 * aren't supported, the status color is darkened instead. Options left unset (-1 or null) leave
 * the window as it is.
 */
package com.galvonex.filemanager.icon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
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

/**
 * describe: activity的样式配置项
 */
public class ActivityStyleConfig {
    // 此开关优先级很高，开启后，所有配置项都生效
    public static boolean enabled = true;

    // true时会对于<21的系统不进行任何设置
    private boolean legacyAllowed = true;

    /**
     * Layout mode for content under the status bar: 0, 1 or 2 as handled in applyStyle, and -1
     * leaves the layout flags untouched.
     */
    private int statusBarMode = -1;
    /**
     * Visibility mode for the bars: 0 shows them, 1 hides the status bar with sticky immersive, 2
     * hides both bars. -1 means no change.
     */
    private int navigationBarMode = -1;

    /**
     * Null means the icon color is not touched. Boxed types let every option tell "unset" apart
     * from a real value.
     */
    private Boolean darkIcons = null;
    private Integer statusColor = null;
    private Integer navigationColor = null;

    /**
     * Works on a copy of the decor view's flags so that all options are combined before a single
     * write at the end. The status color to apply is kept in a local, so darkening never changes
     * the stored field.
     */
    private void applyStyle(Activity activity, Window window) {
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Kept so the flags are written back only when some option actually changed them.
        int oldVisibility = systemUiVisibility;
        Integer appliedStatusColor = statusColor;
        // Mode 0 keeps content below the status bar, 1 draws it behind the status bar, and 2 draws
        // it behind the navigation bar as well. LAYOUT_STABLE is always added so the layout does
        // not jump when bars show or hide.
        if (statusBarMode != -1) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            switch (statusBarMode) {
                case 0:
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
                case 1:
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
                case 2:
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
            }
        }
        // Values other than 0 to 2 still add LAYOUT_STABLE but leave the visibility bits as they
        // were.
        if (navigationBarMode != -1) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            switch (navigationBarMode) {
                case 0:
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
                case 1:
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
                case 2:
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
            }
        }

        if (darkIcons != null) {
            // Platform hooks run in addition to the standard LIGHT_STATUS_BAR flag below, so a
            // device that supports both receives both.
            if (supportsDarkIcons()) {
                if (isMiui()){
                    setMiuiDarkMode(window, darkIcons);
                }
                if (isFlyme()){
                    Method setStatusBarDarkIcon = null;
                    try {
                        // Looks up a public setStatusBarDarkIcon(boolean) on Activity. If it is
                        // absent, the exception is only printed and the call is skipped.
                        setStatusBarDarkIcon = Activity.class.getMethod("setStatusBarDarkIcon", Boolean.TYPE);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    if (setStatusBarDarkIcon != null){
                        try {
                            setStatusBarDarkIcon.invoke(activity, darkIcons);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // LIGHT_STATUS_BAR gives dark icons on a light bar. Clearing it restores light
                // icons.
                if (darkIcons) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            } else {
                // Without dark-icon support, the status bar color is darkened instead. The stored
                // statusColor is left as set, so each apply darkens it only once.
                if (darkIcons) {
                    // Darkening only happens when a status color was set. With no color, the
                    // dark-icon request has no effect on such devices.
                    if (statusColor != null) {
                        // 把半透明状态栏颜色设置成深色
                        appliedStatusColor = darkenColor(statusColor);
                    }
                }
            }
        }


        // Skips the call when nothing changed, which avoids a redundant relayout of the decor
        // view.
        if (systemUiVisibility != oldVisibility) {
            decorView.setSystemUiVisibility(systemUiVisibility);
        }

        if (appliedStatusColor != null || navigationColor != null) {
            // On the platform, setStatusBarColor only takes effect when the translucent-status
            // flag is cleared and the window draws the system bar backgrounds, so both flags are
            // set before either color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (appliedStatusColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(appliedStatusColor);
            }
            if (navigationColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(navigationColor);
            }
        }
    }

    /**
     * The result depends on what isMiui reports. When it is true, the answer comes from the
     * version check. Otherwise isFlyme reports support, and any other device needs API 23 or
     * higher for LIGHT_STATUS_BAR.
     */
    private static boolean supportsDarkIcons() {
        if (isMiui()) {
            return isMiuiV6Plus();
        }
        if (isFlyme()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean isFlyme() {
        // Reads the build display id and matches on a substring. A null or empty result from
        // getSystemProperty counts as no match.
        String strVersion = getSystemProperty( "ro.build.display.id");
        if (TextUtils.isEmpty(strVersion) || !strVersion.contains("Flyme")) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for any non-empty version name that does not match the v/V plus digits pattern.
     * For a match, it compares the number after the first letter: "V12" gives 12 and returns true,
     * while "V5" gives 5 and returns false.
     */
    private static boolean isMiuiV6Plus() {
        String miuiVersion = getSystemProperty( "ro.miui.ui.version.name");
        if (TextUtils.isEmpty(miuiVersion)) {
            return false;
        }
        Pattern versionPattern = Pattern.compile("[vV]\\d+");
        if (versionPattern.matcher(miuiVersion).matches()) {
            try {
                // The pattern guarantees digits only, so a parse failure can only come from a
                // number too large for int. That case is treated as supported.
                String degree = miuiVersion.substring(1);
                return Integer.parseInt(degree)>=6;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return true;
            }

        }
        return true;
    }

    private static boolean isMiui() {
        // Any non-empty value for this property is taken to mean the platform is present. The
        // version is not examined here.
        String miuiVersion = getSystemProperty( "ro.miui.ui.version.name");
        if (TextUtils.isEmpty(miuiVersion)) {
            return false;
        }
        return true;
    }

    /**
     * Every reflective failure is printed and swallowed, so on a device without these classes the
     * call does nothing.
     */
    private static void setMiuiDarkMode(Window window,boolean darkmode){
        Class clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the argument passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask. Passing the flag as the mask limits the
            // change to that one bit: it is set when darkmode is true and cleared otherwise.
            extraFlagField.invoke(window,darkmode ? darkModeFlag : 0, darkModeFlag);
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
     * Starts a separate getprop process for every lookup, so each isMiui, isFlyme or version check
     * costs one process spawn.
     */
    private static String getSystemProperty(String key) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first line is returned. readLine gives null when the process prints
            // nothing, so callers check with TextUtils.isEmpty to cover both null and "".
            line = input.readLine();
            return line;
        } catch (IOException ex) {
            ex.printStackTrace();
            // An exec or read failure gives "" instead of null. Callers treat both the same.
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
                // The process is destroyed even after a successful read, so it never outlives the
                // call.
                p.destroy();
            }
        }
    }

    /**
     * Three cases by alpha. Fully transparent returns a fixed translucent black. Fully opaque
     * lowers each channel by 0x40, clamped at 0: 0xFF3080C0 becomes red 0x30-0x40 = -16 → 0, green
     * 0x40 and blue 0x80, giving rgb(0, 64, 128). Any partial alpha is returned unchanged.
     */
    private static int darkenColor(int color) {
        int alpha = Color.alpha(color);
        if (alpha == 0) {
            // 透明的状态栏颜色设置成一个暗色值
            return Color.parseColor("#40000000");
        } else if (alpha == 255) {
            int red = Color.red(color) - 0x40;
            int green = Color.green(color) - 0x40;
            int blue = Color.blue(color) - 0x40;
            if (red <= 0) {
                red = 0;
            }
            if (green <= 0) {
                green = 0;
            }
            if (blue <= 0) {
                blue = 0;
            }
            return Color.rgb(red, green, blue);
        } else {
            return color;
        }
    }


    /**
     * The static enabled flag is shared by every instance, so switching it off disables all
     * configs at once.
     */
    public void apply(Activity activity) {
        if (enabled) {
            // While legacyAllowed is true, systems below API 21 get no changes. If it is false,
            // applyStyle still runs there, but the color calls inside are guarded by their own API
            // checks.
            if (legacyAllowed && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 版本太低，直接返回
                return;
            }
            applyStyle(activity, activity.getWindow());
        }
    }

    public void setDarkIcons(boolean darkIcons) {
        this.darkIcons = darkIcons;
    }

    /**
     * 设置状态栏的模式
     *
     * @param flag 可以是 0、1 或 2
     */
    public void setStatusBarMode(int flag) {
        this.statusBarMode = flag;
    }

    public void setStatusBarColor(@ColorInt int color) {
        this.statusColor = color;
    }
}
