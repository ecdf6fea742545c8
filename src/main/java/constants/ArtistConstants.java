package constants;

/**
 * Values stored in place of a missing artist or genre name.
 */
public final class ArtistConstants {
    /** The stored genre of songs without one; shown under its localized name. */
    public static final String PLACEHOLDER_NAME = "NONE";

    private ArtistConstants() {
    }
}
