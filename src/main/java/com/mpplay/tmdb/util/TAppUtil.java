package com.mpplay.tmdb.util;

import android.content.Context;

import com.mpplay.tmdb.db.TmdbDBHelper;
import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.mpplay.tmdb.ui.dialog.TmdbFileActionDlg;

/**
 * Media-library actions. The media sources' own hosts and the TMDB detail pages are not reached
 * here: a deletion drops the file's row, and the detail page is not opened.
 */
public class TAppUtil {
    public static void deleteSourceFile(Context context, int videoSourceId, String src, TmdbFileActionDlg.OnDeletedListener listener) {
        TmdbDBHelper.onMediaRemoved(context, new TmdbFileSourceItemInfo(videoSourceId, src, 0));
        if (listener != null) {
            listener.onDeleted();
        }
    }

    public static void jumpMediaDetailActivity(Context context, TmdbMediaItemInfo info) {
    }
}
