/*
 * Holds three counts computed by refreshCounts from the media database: playlists with source_type
 * 0, distinct tracks in the playlist with id 2147483645, and distinct tracks across that playlist
 * and those playlists. The counts stay 0 until refreshCounts runs, and only playlistCount has a
 * getter.
 */
package com.torlabex.music.util;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SelectionBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MusicCacheData {

    private static int playlistCount;
    private static int favoriteItemCount;
    private static int onlineItemCount;

    public static int getPlaylistCount() {
        return playlistCount;
    }

    public static void refreshCounts(Context context) {
        List<PlayListInfo> playLists = MediaRecordDb.queryPlayLists(context, "source_type=0", null);
        playlistCount = playLists.size();

        // Counts distinct track values, so a track listed twice counts once.
        favoriteItemCount = MediaRecordDb.countDistinctColumn(
                context,
                "play_list_id=2147483645",
                null,
                "track"
        );

        // The set keeps each id once, even if a queried playlist also has id 2147483645. For
        // example, playlists 5 and 7 give three ids.
        Set<Integer> playListIds = new HashSet<>();
        playListIds.add(2147483645);
        if (!CollectionUtils.isEmpty(playLists)) {
            for (PlayListInfo pl : playLists) {
                // Narrows the playlist id to int before it goes into the IN selection.
                playListIds.add((int) pl.id);
            }
        }
        Pair<String, String[]> selectionPair = SelectionBuilder.buildInSelection("play_list_id", new ArrayList<>(playListIds));
        onlineItemCount = MediaRecordDb.countDistinctColumn(
                context,
                selectionPair.first,
                selectionPair.second,
                "track"
        );
        SLogger.d("update music cache data, playlistCount: " + playlistCount + ", favoriteItemCount: " + favoriteItemCount + ", onlineItemCount: " + onlineItemCount);
    }
}
