package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * Hands a favourite's address that is no web page (another app's link scheme) to the app that
 * takes it; web addresses are left to the browser.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    public static boolean handleUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.contains("://") || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        ThreadUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
