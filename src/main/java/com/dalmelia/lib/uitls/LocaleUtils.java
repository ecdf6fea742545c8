/*
 * Picks the display locale from the language code saved under key_language in PreferenceStore and
 * pushes it into the resources configuration. userLanguageSet is fixed when the class loads and
 * gates applyLanguageIfNeeded.
 */
package com.dalmelia.lib.uitls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

import prefs.PreferenceStore;

public abstract class LocaleUtils {

    /**
     * Computed during class initialisation while this field still reads false, so it is true only
     * when a saved value exists and is not "auto" in any case; saveLanguage does not update it.
     */
    public static boolean userLanguageSet = !shouldUseSystemLanguage();

    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.locale = getLocale();
        resources.updateConfiguration(configuration, metrics);
    }

    public static void applyLanguageIfNeeded(Context context) {
        if (!userLanguageSet) return;

        applyLanguage(context);

    }

    public static String getSystemLanguage() {
       return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    public static String getSavedLanguage() {
        // With nothing saved, falls back to the system code, such as "en-US".
        return PreferenceStore.getString("key_language", getSystemLanguage());
    }

    private static Locale getLocale() {
        String language = getSavedLanguage();
        // "auto" matches in any case. zh-HK and zh-TW both map to traditional Chinese, and any
        // other value is split at the first "-" into language and country.
        if ("auto".equalsIgnoreCase(language)) return Locale.getDefault();

        switch (language) {
            case "zh-CN":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-HK":
            case "zh-TW":
                return Locale.TRADITIONAL_CHINESE;
            default:
                String[] parts = language.split("-", 2);
                return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        }
    }

    /**
     * Decided by the saved language, not by the given context.
     */
    public static boolean isChineseLanguage(Context context) {
        return getLocale().getLanguage().equalsIgnoreCase("zh");
    }

    /**
     * Once userLanguageSet is true, any non-empty saved value, "auto" included, gives false.
     */
    public static boolean shouldUseSystemLanguage() {
        String language = PreferenceStore.getString("key_language", "");
        if (TextUtils.isEmpty(language)) return true;

        return !userLanguageSet && "auto".equalsIgnoreCase(language);
    }

    public static void saveLanguage(String language) {
        PreferenceStore.putString("key_language", language);
    }
}
