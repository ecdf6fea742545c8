package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrelor.R;
import com.torlabex.browser.db.FavoriteSiteItem;
import com.torlabex.download.engine.util.UrlUtils;
import com.torlabex.whatsapp.sticker.api.IBrowserService;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * What the browser's lists do with a site: its icon, the GIF page and the system's app-info page.
 */
public final class SiteHelper {
    private static final String ACTION_GIF = ".action.gif";

    private SiteHelper() {
    }

    /** The tile's own icon, else the favicon saved for the site, else the browser's icon for it. */
    public static void loadIcon(Context context, FavoriteSiteItem site, ImageView view) {
        if (site.getDefaultIcon() != -1) {
            view.setImageResource(site.getDefaultIcon());
            return;
        }
        String path = UrlUtils.getIconPath(context, site.url);
        if (!TextUtils.isEmpty(path)) {
            Glide.with(context).load(path).placeholder(R.drawable.browser_site_icon).into(view);
            return;
        }
        IBrowserService service = Framework.getSiteManager();
        int res = service == null ? 0 : service.getSiteIconRes(site.url);
        view.setImageResource(res != 0 ? res : R.drawable.browser_site_icon);
    }

    private static Intent gifIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ACTION_GIF);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /** True when a screen of this app takes the GIF action. */
    public static boolean isGifSupported(Context context) {
        return ThreadUtils.canResolveIntent(context, gifIntent(context));
    }

    public static void openGif(Context context) {
        ThreadUtils.startActivitySafely(context, gifIntent(context));
    }

    /** The system's page of this app, where the links it opens are set. */
    public static void openAppInfo(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        ThreadUtils.startActivitySafely(context, intent);
    }
}
