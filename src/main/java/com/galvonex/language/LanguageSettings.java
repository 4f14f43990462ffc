/*
 * Saves the chosen AppLanguage in preferences as Gson JSON and applies it to the application's
 * resources, the time formatter and the network layer. Most readers load from preferences on each
 * call, so the saved value decides the current language and tag. setLanguage saves first and then
 * applies, and it restores the previously saved value if applying throws. wrapContext returns a
 * context whose configuration carries the saved locale, and init reapplies the saved language.
 */
package com.galvonex.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;

import com.melvenix.android.data.prefs.AppPrefs;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.appcontext.res.R;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.utils.TimeFormatter;

import java.util.Locale;

/**
 * 说   明：切换语言设置<br/>
 */
public final class LanguageSettings {
    public static boolean setLanguage(AppLanguage language) {
        AppLanguage savedLanguage = null;
        try {
            // 切换语言
            Locale newLocale = language == null ? AppLanguage.AUTO.toLocale() : language.toLocale();

            // 更新应用中保存的语言信息
            savedLanguage = saveLanguageTagIfNeeded(language);
            // A failed save is only logged; the locale is still applied and the method still
            // returns true.
            if (savedLanguage == null) {
                Log.w("AppLanguageManager", "保存Language失败！language = " + language);
            }

            // 更新应用中的语言环境信息
            Resources resources = AppContextHolder.getApplication().getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(newLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

            // 更新TimeFormatter
            TimeFormatter.reload();

            // 通知到服务
            pushLanguageToNetwork();

            return true;
        } catch (Exception e) {
            Log.w("AppLanguageManager", "切换语言失败！", e);

            // Rollback re-saves the language held before this call. If the save itself failed,
            // savedLanguage is null and nothing is restored.
            if (savedLanguage != null) {
                try {
                    // 还原语言
                    saveLanguageTagIfNeeded(savedLanguage);
                } catch (Exception de) {
                    // 忽略二次异常
                }
            }

            return false;
        }
    }

    /**
     * 保存语言信息，必要的情况下
     *
     * @param language 需要保存的语言信息
     * @return 保存前的语言信息，保存失败时为 null
     */
    private static AppLanguage saveLanguageTagIfNeeded(AppLanguage language) {
        if (language == null) {
            return null;
        }

        // 读取当前存储的语言信息
        AppLanguage lastLanguage = loadSavedLanguage();

        // 本地存储
        String local = AppLanguage.toAppLocal(language);
        // An empty JSON string is not written, and the previous value is returned as though the
        // save succeeded.
        if (local.isEmpty()) {
            return lastLanguage;
        }

        // lastLanguage is read before the write so the caller can restore it later.
        return AppPrefs.saveAppLocal(local) ? lastLanguage : null;
    }

    /**
     * 是否是中文环境（省缺是中文）
     */
    public static boolean isChinese() {
        String tag = getLanguageTag();
        // getLanguageTag never returns an empty tag because it falls back to "zh-CN", so the first
        // two characters are the language code.
        String language = tag.substring(0, 2);
        return language.equals("zh");
    }

    /**
     * 是否是英文环境
     */
    public static boolean isEnglish() {
        String tag = getLanguageTag();
        String language = tag.substring(0, 2);
        return language.equals("en");
    }

    private static void pushLanguageToNetwork() {
        NetworkManager.getInstance().setLanguage(LanguageSettings.getLanguageTag());
    }

    /**
     * 获取当前设置的语言
     *
     * @return 当前设置的语言
     */
    public static AppLanguage getCurrentLanguage() {
        return loadSavedLanguage();
    }

    /**
     * 加载设置的语言
     *
     * @return 读取设置的语言
     */
    private static AppLanguage loadSavedLanguage() {
        try {
            return AppLanguage.parse(AppPrefs.getAppLocal());
        } catch (Exception e) {
            return AppLanguage.AUTO;
        }
    }

    /**
     * The language the server is told about, as a tag such as "zh-CN" (see getLanguageTag).
     */
    public static String getLanguage() {
        return getLanguageTag();
    }

    /**
     * 获取当前语言Tag
     *
     * @return 语言Tag
     */
    public static String getLanguageTag() {
        AppLanguage language = AppLanguage.parse(AppPrefs.getAppLocal());

        String languageTag = "";
        if (!TextUtils.isEmpty(language.language)) {
            languageTag += language.language;
        }

        if (!TextUtils.isEmpty(language.country)) {
            languageTag += '-';
            languageTag += language.country;
        }

        // Language and country are joined with a hyphen: zh and CN give "zh-CN", and en with an
        // empty country gives "en". Only when both are empty is "zh-CN" used.
        return TextUtils.isEmpty(languageTag) ? "zh-CN" : languageTag;
    }

    /**
     * 包装，使其切换语言生效
     *
     * @param context 需要包装的上下文
     * @return 包装完的结果
     */
    public static Context wrapContext(Context context) {
        // 获取当前保存的语言信息
        Locale locale = LanguageSettings.getLocale();

        // 更新资源配置
        Resources resources = context.getResources();
        Configuration currentConfig = resources.getConfiguration();
        DisplayMetrics currentMetrics = resources.getDisplayMetrics();

        // 多语言处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentConfig.setLocale(locale);
            context = context.createConfigurationContext(currentConfig);
        } else {
            currentConfig.locale = locale;
        }

        resources.updateConfiguration(currentConfig, currentMetrics);

        // Any override configuration applied later to this wrapper is overwritten with the
        // localized configuration, so it cannot reset the locale.
        return new ContextThemeWrapper(context, R.style.Base_Theme_AppCompat_Empty) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(currentConfig);
                }

                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };
    }

    /**
     * 获得当前的语言环境
     *
     * @return Locale
     */
    public static Locale getLocale() {
        return loadSavedLanguage().toLocale();
    }

    /**
     * 初始化配置
     */
    public static void init() {
        // Reapplies the saved language to the application's resources, time formatter and network
        // layer, saving the same value again along the way.
        LanguageSettings.setLanguage(LanguageSettings.loadSavedLanguage());
    }
}
