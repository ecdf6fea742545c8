package com.torlabex.download.engine.util;

import android.content.Context;
import android.widget.Toast;

import com.elrelor.R;

/**
 * The download helpers; the URL checks are UrlValidator's.
 */
public abstract class DownloadUtils extends UrlValidator {

    /**
     * Tells the user that a download has finished.
     */
    public static void onDownloadCompleted(Context context, String title) {
        Toast.makeText(context, context.getString(R.string.d_download_completed, title), Toast.LENGTH_SHORT).show();
    }
}
