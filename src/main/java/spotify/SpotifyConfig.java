package spotify;

/**
 * The music service's OAuth client id: the setting "music.spotify.clientId".
 */
public abstract class SpotifyConfig {
    public static String getClientId() {
        return System.getProperty("music.spotify.clientId", "");
    }
}
