package com.mpplay.tmdb.util;

import android.content.Context;

import com.mpplay.tmdb.db.TmdbDBHelper;
import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Episodes of the TV show that a video file was matched to.
 */
public class TmdbTVHelper {

    /**
     * The visible videos matched to the same show as itemInfo, in the order their rows were
     * stored; empty when the item is not matched to a TV show.
     */
    public static List<MusicItemInfo> loadReferenceEpisodeMusicItems(Context context, MusicItemInfo itemInfo) {
        TmdbMediaItemInfo media = TmdbDBHelper.getReferenceTmdbMediaItem(context, itemInfo);
        if (media == null || !media.isTV()) {
            return new ArrayList<>();
        }
        return MediaRecordDb.queryMusicItemsSorted(context, "media_type=0 AND is_hidden=0 AND tb_id=?",
                new String[]{String.valueOf(itemInfo.tbId)}, "_id ASC");
    }
}
