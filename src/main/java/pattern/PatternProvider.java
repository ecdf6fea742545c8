package pattern;

import java.util.Arrays;
import java.util.List;

/**
 * The regular expressions for the links the app recognises.
 */
public final class PatternProvider {
    private PatternProvider() {
    }

    /**
     * A music-site link of the video site.
     */
    public static String getShortUrlPattern() {
        return "^(https?://)?music\\.youtube\\.com/";
    }

    /**
     * Any link of the video site.
     */
    public static String getLongUrlPattern() {
        return "^(https?://)?([\\w-]+\\.)?(youtube\\.com|youtu\\.be)/";
    }

    /**
     * Group 1 of each is the video id.
     */
    public static List<String> getSourceIdPatterns() {
        return Arrays.asList(
                "[?&]v=([\\w-]+)",
                "youtu\\.be/([\\w-]+)",
                "/shorts/([\\w-]+)",
                "/embed/([\\w-]+)",
                "/live/([\\w-]+)");
    }

    /**
     * A web link in shared text; group 1 is the link without its scheme.
     */
    public static String getUrlPattern() {
        return "https?://(\\S+)";
    }

    /**
     * The media id in a photo-site post page; group 1 is the id.
     */
    public static String getMediaIdPattern() {
        return "\"media_id\"\\s*:\\s*\"(\\d+)\"";
    }

    /**
     * One song row of a music-site search reply, with escaped quotes already taken out: group 1
     * is the title (first column), group 2 the artist (first run of the second column), group 3
     * the video id.
     */
    public static String songResultPattern() {
        return "\"musicResponsiveListItemFlexColumnRenderer\":\\{\"text\":\\{\"runs\":\\[\\{\"text\":\"([^\"]*)\",\"navigationEndpoint\":\\{\"watchEndpoint\""
                + ".*?\"musicResponsiveListItemFlexColumnRenderer\":\\{\"text\":\\{\"runs\":\\[\\{\"text\":\"([^\"]*)\""
                + ".*?\"playlistItemData\":\\{\"videoId\":\"([^\"]*)\"";
    }
}
