package link;

import android.content.Context;

import com.dalmelia.lib.logger.SLogger;
import com.torlabex.download.engine.util.UrlValidator;

/**
 * Takes a link that the user typed or pasted and hands it to the app's download screen.
 */
public final class LinkHandler {
    private LinkHandler() {
    }

    public static boolean isValidLink(String text) {
        return UrlValidator.isWebUrl(text == null ? null : text.trim());
    }

    /** from tells where the link was entered, for the log. */
    public static void handle(Context context, String link, int from) {
        SLogger.du("handle input link", "from", from, "host", UrlValidator.getHostName(link));
        UrlValidator.startDownload(context, link);
    }
}
