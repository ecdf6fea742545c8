package server;

/**
 * The app's own server. Its address is the setting "music.server.base", read once as the app
 * starts (a test's start reads it again).
 */
public abstract class ServerConfig {
    public static String baseUrl = System.getProperty("music.server.base", "") + "/";
}
