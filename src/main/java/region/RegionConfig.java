package region;

public abstract class RegionConfig {
    /** Region whose charts stand in when a region has none. */
    public static final String DEFAULT_REGION = "US";
}
