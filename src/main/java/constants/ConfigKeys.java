package constants;

import server.ServerConfig;

public abstract class ConfigKeys {
    public static String APPLE_TOKEN_URL = ServerConfig.baseUrl + "api/apple/token";
    /** Category id that stands for the charts. */
    public static final String CHART_ID = "charts";
}
