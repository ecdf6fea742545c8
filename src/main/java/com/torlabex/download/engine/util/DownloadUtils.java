package com.torlabex.download.engine.util;

import android.content.Context;
import android.widget.Toast;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.elrelor.R;

/**
 * The download helpers; the URL checks are UrlValidator's.
 */
public abstract class DownloadUtils extends UrlValidator {

    /**
     * Tells the user that a download has finished; the downloader calls it on its worker thread.
     */
    public static void onDownloadCompleted(Context context, String title) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(context,
                context.getString(R.string.download_completed, title), Toast.LENGTH_SHORT).show());
    }
}
