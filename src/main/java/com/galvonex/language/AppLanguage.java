/*
 * Lists the languages the app offers. Each one has a display string and the language and country
 * used to build its Locale, and each can be turned into or read back from the Gson JSON string
 * kept in preferences. The language and country fields are mutable shared state: they are taken
 * from the default locale when the enum loads, and updateValues can rewrite them.
 */
package com.galvonex.language;

import com.google.gson.Gson;
import com.galvonex.appcontext.res.R;

import java.util.Locale;

/**
 * 说   明：支持多语种，设置语言<br/>
 */
public enum AppLanguage {
    AUTO(R.string.yzj_language_follow_sys, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()),
    CHINESE(R.string.yzj_language_simple_chinese, "zh", Locale.getDefault().getCountry()),
    ENGLISH(R.string.yzj_language_english, "en", Locale.getDefault().getCountry());

    int textResId;
    public String language;
    public String country;

    AppLanguage(int textResId, String language, String country) {
        this.textResId = textResId;
        this.language = language;
        this.country = country;
    }

    /**
     * A null or empty string means nothing is saved and yields CHINESE. Gson maps a quoted
     * constant name such as "ENGLISH" back to its constant, and a name with no match falls through
     * to AUTO.
     */
    public static AppLanguage parse(String savedLocale) {
        if (savedLocale == null || savedLocale.isEmpty()) {
            return CHINESE;
        }

        Gson gson = new Gson();
        AppLanguage jsonLanguage = gson.fromJson(savedLocale, AppLanguage.class);
        for (AppLanguage language : AppLanguage.values()) {
            if (language == jsonLanguage) {
                return language;
            }
        }

        return AppLanguage.AUTO;
    }

    public Locale toLocale() {
        return new Locale(language, country);
    }

    public static String toAppLocal(AppLanguage language) {
        Gson gson = new Gson();
        return gson.toJson(language);
    }

    /**
     * 动态更新所有枚举实例的locale信息
     *
     * @param newLocale 新的语言环境
     */
    public static void updateValues(Locale newLocale) {
        // For CHINESE and ENGLISH only the country follows the new locale; their language codes
        // stay fixed.
        AUTO.language = newLocale.getLanguage();
        AUTO.country = newLocale.getCountry();

        CHINESE.language = "zh";
        CHINESE.country = newLocale.getCountry();

        ENGLISH.language = "en";
        ENGLISH.country = newLocale.getCountry();
    }
}
