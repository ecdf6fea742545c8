package country;

public abstract class CountryConfig {
    /** Country image shown for a country that has none of its own. */
    public static final String defaultCountry = "global";
}
