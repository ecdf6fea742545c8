package com.mpplay.tmdb.db;

import android.content.Context;

import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.mpplay.tmdb.util.TmdbCacheHelper;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.Collections;
import java.util.List;

/**
 * The media library's rows in the music database.
 */
public class TmdbDBHelper {
    /** Videos from media sources that no movie or show was matched to, newest first. */
    public static List<MusicItemInfo> loadOtherData(Context context, int maxSize) {
        return MediaRecordDb.getMusicItems(context, "media_type=0 AND video_source_id>0 AND tb_id=0 AND is_hidden=0", null, maxSize);
    }

    public static TmdbMediaItemInfo getReferenceTmdbMediaItem(Context context, MusicItemInfo itemInfo) {
        return itemInfo == null || itemInfo.tbId <= 0 ? null : TmdbCacheHelper.getMediaItemInfo(itemInfo.tbId);
    }

    public static void onMediaRemoved(Context context, TmdbFileSourceItemInfo item) {
        onMediaRemoved(context, Collections.singletonList(item));
    }

    /** Drops the rows of files that left their media source. */
    public static void onMediaRemoved(Context context, List<TmdbFileSourceItemInfo> items) {
        for (TmdbFileSourceItemInfo item : items) {
            context.getContentResolver().delete(MusicContract.musicUri, "video_source_id=? AND src=?",
                    new String[]{String.valueOf(item.videoSourceId), item.path});
        }
    }
}
