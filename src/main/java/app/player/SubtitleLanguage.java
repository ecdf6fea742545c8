package app.player;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * A language subtitles are searched or translated in. code is the translation target, iso3Code
 * and languageCode the three- and two-letter codes the subtitle searches take.
 */
public class SubtitleLanguage implements Serializable {
    public final String code;
    public final String iso3Code;
    public final String languageCode;
    public final String displayName;

    public SubtitleLanguage(String code, String iso3Code, String languageCode, String displayName) {
        this.code = code;
        this.iso3Code = iso3Code;
        this.languageCode = languageCode;
        this.displayName = displayName;
    }

    /** The language of a two-letter code, named in that language, e.g. "de" gives "Deutsch". */
    public static SubtitleLanguage of(String code) {
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        if (!name.isEmpty()) {
            name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
        return new SubtitleLanguage(code, locale.getISO3Language(), code, name);
    }

    public static SubtitleLanguage getDefault() {
        return new SubtitleLanguage("en", "eng", "en", "English");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubtitleLanguage && Objects.equals(code, ((SubtitleLanguage) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
