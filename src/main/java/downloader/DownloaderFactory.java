package downloader;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.model.DownloadItem;

/**
 * The downloader of an item: its media links are fetched over HTTP.
 */
public class DownloaderFactory {

    /**
     * Null when the item has no link to fetch.
     */
    public static Downloader create(Context context, DownloadItem item) {
        if (TextUtils.isEmpty(item.getDownloadUrl())) {
            return null;
        }
        return new Downloader(item);
    }
}
