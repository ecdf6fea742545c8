package country;

import java.util.Locale;

/**
 * Names of the chart countries, from their ISO codes.
 */
public abstract class ChartCountryNames {

    public static String getEnglishName(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
    }

    /** The name in the user's language. */
    public static String getCountryName(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry();
    }

    /** The name in a language spoken in the country, or the English name. */
    public static String getLocalName(String countryCode) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().equalsIgnoreCase(countryCode) && !locale.getLanguage().isEmpty()) {
                return locale.getDisplayCountry(locale);
            }
        }
        return getEnglishName(countryCode);
    }

    public static String getCountryTitle(String countryCode) {
        return getCountryName(countryCode);
    }
}
