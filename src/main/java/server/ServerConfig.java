package server;

/**
 * The app's own server. Its address is the setting "music.server.base".
 */
public abstract class ServerConfig {
    public static final String baseUrl = System.getProperty("music.server.base", "") + "/";
}
