/*
 * Maps a handful of upper-case two-letter region codes to a language tag and a lower-case code,
 * and compares that tag's primary language with the device's default locale. findByRegion does the
 * lookup from a loose region string, and isLanguageDifferent takes its result. A region that isn't
 * found therefore flows through as null and reads as no difference.
 */
package app.audio;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 地区到语言的对应表。 */
public abstract class RegionLocale {

    /**
     * LocaleInfo:语言标签 + 地区代码。
     */
    public static final class LocaleInfo {
        public final String languageTag;   // "zh-Hans-CN" 等
        public final String code;          // "cn"、"jp"、"us" 等

        public LocaleInfo(String languageTag, String code) {
            this.languageTag = languageTag;
            this.code = code;
        }
    }

    /** 大写的两位地区代码 -> LocaleInfo。 */
    private static final Map<String, LocaleInfo> REGIONS = new HashMap<>();
    static {
        // Keys are upper-case two-letter region codes. TW and HK get Traditional Chinese.
        REGIONS.put("JP", new LocaleInfo("ja-JP", "jp"));
        REGIONS.put("KR", new LocaleInfo("ko-KR", "kr"));
        REGIONS.put("CN", new LocaleInfo("zh-Hans-CN", "cn"));
        REGIONS.put("TW", new LocaleInfo("zh-Hant-TW", "tw"));
        REGIONS.put("HK", new LocaleInfo("zh-Hant-HK", "hk"));
        REGIONS.put("US", new LocaleInfo("en-US", "us"));
        REGIONS.put("GB", new LocaleInfo("en-GB", "gb"));
        REGIONS.put("BR", new LocaleInfo("pt-BR", "br"));
        REGIONS.put("MX", new LocaleInfo("es-MX", "mx"));
        REGIONS.put("ES", new LocaleInfo("es-ES", "es"));
        REGIONS.put("FR", new LocaleInfo("fr-FR", "fr"));
        REGIONS.put("DE", new LocaleInfo("de-DE", "de"));
        REGIONS.put("IN", new LocaleInfo("hi-IN", "in"));
    }

    /**
     * 取前两位作为地区代码查表。找不到或长度不足返回 null。
     */
    public static LocaleInfo findByRegion(String region) {
        // Only the first two characters are used, upper-cased, so "us" and "US-CA" both give
        // en-US; codes not in the table also give null.
        if (region == null || region.length() < 2) return null;
        return REGIONS.get(region.substring(0, 2).toUpperCase(Locale.ROOT));
    }

    /**
     * 系统语言和目标地区语言不一样时返回 true(只比较主语言前缀)。
     */
    public static boolean isLanguageDifferent(LocaleInfo info) {
        if (info == null) return false;
        // Only the part before the first hyphen is compared: a device locale of en-GB against
        // en-US gives "en" twice and returns false, while zh-Hans-CN against ja-JP returns true.
        String deviceFull = Locale.getDefault().toLanguageTag().toLowerCase(Locale.ROOT);
        String regionFull = info.languageTag.toLowerCase(Locale.ROOT);
        String deviceLang = deviceFull.split("-")[0];
        String regionLang = regionFull.split("-")[0];
        return !deviceLang.equals(regionLang);
    }
}
