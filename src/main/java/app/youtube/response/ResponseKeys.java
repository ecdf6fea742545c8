package app.youtube.response;

/** Patterns of the site's InnerTube fields, each with the value as group 1. */
public class ResponseKeys {
    public static String visitorDataPattern() {
        return "\"VISITOR_DATA\":\"(.+?)\"";
    }

    public static String apiKeyPattern() {
        return "\"INNERTUBE_API_KEY\":\"(.+?)\"";
    }

    public static String clientVersionPattern() {
        return "\"INNERTUBE_CLIENT_VERSION\":\"(.+?)\"";
    }

    public static String idTokenPattern() {
        return "\"ID_TOKEN\":\"(.+?)\"";
    }

    public static String videoIdPattern() {
        return "\"videoId\":\"(.+?)\"";
    }

    public static String browseIdPattern() {
        return "\"browseId\":\"(.+?)\"";
    }
}
