package config;

public abstract class RegionDefaults {
    public static final String defaultCountryCode = "US";
    public static final String defaultCategoryId = "toplists";
}
