package api;

/**
 * The host of the app's own server (its base address, see ApiUrls).
 */
public final class ApiConstants {
    public static final String HOST = ApiUrls.getSiteUrl();

    private ApiConstants() {
    }
}
