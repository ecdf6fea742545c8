/*
 * Fills a library music item with details from YouTube and YouTube Music and stores the result in
 * the music database. syncInBackground runs syncMusicInfo on TaskExecutor. syncMusicInfo first
 * adds the item to its playlist and looks up the stored row. Music rows then go through
 * handleLocalFile; all other rows go to MetadataUpdater. fillSongDetails finds a video id (from
 * cache, a YouTube Music search or a plain YouTube search), fetches the song item, and through
 * applySongItem writes the database and sends a local broadcast. The search and fetch methods
 * block the calling thread on latches for up to 10 seconds each. findCounterpart separately maps a
 * video id to a song id through LocalRecognizer.
 */
package app.music.metadata;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import prefs.PreferenceStore;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.DbRefresher;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import recognition.LocalRecognizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import api.ApiUrls;

public abstract class TrackUpdater {
    @FunctionalInterface
    public interface CounterpartCallback {
        void onCounterpartFound(String ytVideoId, String counterpartId);
    }

    /**
     * Items flagged ignoreAutoHandle are dropped before any thread work is queued.
     */
    public static void syncInBackground(final Context ctx, final MusicItemInfo source) {
        if (source.ignoreAutoHandle()) {
            return;
        }

        TaskExecutor.execute(
                () -> doSync(ctx, source),
                true);
    }

    private static void doSync(Context ctx, MusicItemInfo source) {
        syncMusicInfo(ctx, source);
    }

    public static void syncMusicInfo(Context ctx, MusicItemInfo source) {
        // Runs before the lookup, so the playlist insert is done before findExistingItem is
        // called.
        cleanupBeforeSync(ctx, source);

        MusicItemInfo info = MusicDbHelper.findExistingItem(ctx, source);
        if (info == null) {
            return;
        }

        // An unsaved source (id -1) takes the stored row's id, so the caller's object refers to
        // that row afterwards.
        if (source.id == -1L) {
            source.id = info.id;
        }
        // Only ever raises the flag on the stored copy; it is never cleared here.
        if (source.isMusicVideo) {
            info.isMusicVideo = true;
        }

        if (info.isMusic()) {
            handleLocalFile(ctx, info);
        } else {
            MetadataUpdater.updateMetadata(ctx, info);
        }
    }

    /**
     * The listener is called only on a cached hit or a search result. It is not called when the
     * API is unavailable, the item has no video id, or the search reports an error.
     */
    public static void findCounterpart(Context ctx, MusicItemInfo src,
                               CounterpartCallback listener) {
        if (!YTMApiParams.get().isAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(src.ytVideoId)) {
            return;
        }

        String existingId = LocalRecognizer.getCounterpartId(ctx, src.ytVideoId);
        if (!TextUtils.isEmpty(existingId)) {
            if (listener != null) {
                listener.onCounterpartFound(src.ytVideoId, existingId);
            }
            return;
        }

        YTMItem.YTMItemType itemType = YTMItem.YTMItemType.VIDEO;
        // mediaType 0 searches for songs; every other value searches for videos.
        if (src.mediaType == 0) {
            itemType = YTMItem.YTMItemType.SONG;
        }
        MusicApiHelper.searchAndMatch(itemType,
                src.getQuery(), new YTReqListener() {
                    // The listener gets item.id even for a VIDEO result, although
                    // fillCounterpartBySearch saves only SONG results.
                    public void onItem(YTMItem item) {
                        onItemFound(ctx, src, item);
                        if (listener != null) {
                            listener.onCounterpartFound(src.ytVideoId, item.id);
                        }
                    }

                    @Override
                    public void onError(String itemId, int code, String message) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onItem((YTMItem) result);
                    }
                });
    }

    static void onItemFound(Context context, MusicItemInfo sourceInfo, YTMItem targetItem) {
        fillCounterpartBySearch(context, sourceInfo, targetItem);
    }

    private static void fillCounterpartBySearch(Context context, MusicItemInfo sourceInfo, YTMItem targetItem) {
        SLogger.d("fill counterpart videoId by search, source: " + describe(sourceInfo)
                + ", target: " + targetItem.getShortString());
        if (targetItem.itemType == YTMItem.YTMItemType.SONG) {
            saveCounterpart(context, sourceInfo, targetItem.id);
        }
    }

    /**
     * The mapping is saved whenever both ids are non-empty. The broadcast goes out only when the
     * counterpart differs from the source id, so a self-mapping is stored without notice.
     */
    private static void saveCounterpart(Context context, MusicItemInfo sourceMapping, String counterpartId) {
        if (!TextUtils.isEmpty(counterpartId) && !TextUtils.isEmpty(sourceMapping.ytVideoId)) {
            LocalRecognizer.saveCounterpartId(context, sourceMapping.ytVideoId, counterpartId);

            if (!sourceMapping.ytVideoId.equals(counterpartId)) {
                Intent intent = new Intent();
                intent.setAction("com.galvalia.action.yt.counterpart.changed");
                intent.putExtra("source", sourceMapping);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    static void onSongItemFound(Context context, MusicItemInfo source, YTMSongItem songItem) {
        applySongItem(context, source, songItem);
    }

    private static void applySongItem(Context context, MusicItemInfo info, YTMSongItem item) {
        // Already-updated rows whose ids all agree are not rewritten. Listeners still hear about
        // them, with confirmChanged false.
        if (info.isMetadataUpdated && !isItemDifferent(info, item)) {
            sendInfoChanged(context, info, false);
        } else {
            updateMusicRecord(context, info, item);
        }
    }

    public static void fillSongDetails(Context ctx, long id) {
        // The order matters: config and API checks come first, then the stored row is loaded by
        // id, so this reads the database and not a caller's copy.
        if (Framework.getConfig().isFakeStatus() || !Framework.getConfig().supportMusicLibrary()) {
            return;
        }
        if (!YTMApiParams.get().isAvailable()) {
            return;
        }

        final MusicItemInfo mapping = MusicDbHelper.getMusicItemById(ctx, id);
        if (mapping == null) {
            return;
        }

        if (TextUtils.isEmpty(mapping.ytVideoId)) {
            // Local files without a valid artist are not searched, since the query would hold only
            // a title.
            if (mapping.isLocalFile() && !mapping.hasValidArtist()) {
                return;
            }
            String ytVideoId = searchVideoId(mapping);
            if (TextUtils.isEmpty(ytVideoId)) {
                return;
            }
            // Set only in memory here; the database gets the id later through buildValues
            // (yt_video_id).
            mapping.ytVideoId = ytVideoId;
        }

        if (TextUtils.isEmpty(mapping.ytVideoId)) {
            return;
        }

        if (mapping.isMusicVideo && !YTMApiParams.get().isAvailable()) {
            saveCounterpart(ctx, mapping, mapping.ytVideoId);
        }

        // Both callbacks count down, so the wait ends on success or error. After 10 s the method
        // returns anyway, and a late onSongItem can still write the database afterwards.
        CountDownLatch latch = new CountDownLatch(1);
        YTMRequest.fetchSongItem(mapping.ytVideoId, new YTReqListener() {
            public void onSongItem(YTMSongItem songItem) {
                onSongItemFound(ctx, mapping, songItem);
                latch.countDown();
            }

            @Override
            public void onError(String id, int code, String errorMessage) {
                latch.countDown();

                if (NetUtil.isNetworkAvailable(ctx)) {
                    SLogger.eu("request yt song detail error",
                            "videoId", mapping.ytVideoId,
                            "code", code,
                            "error", errorMessage);
                }
            }

            @Override
            public void onSuccess(Object result) {
                onSongItem((YTMSongItem) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
    }

    public static String searchVideoId(MusicItemInfo mapping) {
        // The cache is checked first. A successful search stores its id back through saveVideoId,
        // so a repeat call for the same item skips the network.
        String ytVideoId = LocalRecognizer.getCachedVideoId(Framework.getContext(), mapping);
        if (!TextUtils.isEmpty(ytVideoId)) {
            return ytVideoId;
        }

        if (!YTMApiParams.get().isAvailable()) {
            // Without YouTube Music parameters, the plain YouTube search is used instead.
            return searchVideoIdOnYoutube(mapping);
        }

        // One-element array, because the anonymous listener can only capture effectively final
        // locals; the callback writes the result into slot 0.
        final String[] videoId = new String[]{null};
        long begTime = System.currentTimeMillis();
        CountDownLatch latch = new CountDownLatch(1);
        MusicApiHelper.searchAndMatch(YTMItem.YTMItemType.SONG, mapping.getQuery(), new YTReqListener() {
            public void onItem(YTMItem item) {
                videoId[0] = item.id;
                LocalRecognizer.saveVideoId(Framework.getContext(), mapping, item.id);
                latch.countDown();
            }

            @Override
            public void onError(String id, int code, String specialInfo) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onItem((YTMItem) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        SLogger.d("search ytVideoId from YT Music spent time: " + (System.currentTimeMillis() - begTime) + ", track: " + mapping.getQuery());

        // Still null after a search error or a 10 s timeout.
        return videoId[0];
    }

    private static String searchVideoIdOnYoutube(MusicItemInfo mapping) {
        final String[] videoId = new String[]{null};
        long begTime = System.currentTimeMillis();
        CountDownLatch latch = new CountDownLatch(1);
        YTDataHelper.search(mapping.getQuery(), null, null, new YTReqListener() {
            public void onPageData(YTPageData ytPageData) {
                if (ytPageData == null || CollectionUtils.isEmpty(ytPageData.data)) {
                    // An empty page goes through onError, so the latch is counted down exactly
                    // once and no id is cached.
                    onError(null, -1, "no content");
                    return;
                }

                videoId[0] = pickVideoId(mapping, ytPageData.data);
                LocalRecognizer.saveVideoId(Framework.getContext(), mapping, videoId[0]);
                latch.countDown();
            }

            @Override
            public void onError(String id, int code, String specialInfo) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onPageData((YTPageData) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        SLogger.d("search ytVideoId from YT spent time: " + (System.currentTimeMillis() - begTime) + ", track: " + mapping.getQuery());
        return videoId[0];
    }

    static String pickVideoId(MusicItemInfo originItem, List<YTItem> ytItems) {
        return pickBestVideoId(originItem, ytItems);
    }

    /**
     * Results from the artist's own channel replace the whole list when there are any. The list
     * must be non-empty; the only caller checks this before calling.
     */
    private static String pickBestVideoId(MusicItemInfo originItem, List<YTItem> ytItems) {
        List<YTItem> candidates = new ArrayList<>();
        List<YTItem> artistCandidates = new ArrayList<>();
        for (YTItem item : ytItems) {
            if (item.isFromArtistChannel) {
                artistCandidates.add(item);
            }
        }
        if (!CollectionUtils.isEmpty(artistCandidates)) {
            candidates.addAll(artistCandidates);
        } else {
            candidates.addAll(ytItems);
        }

        // A duration of 0 cannot be compared, so the first candidate wins.
        if (originItem.getDurationOfMilliseconds() == 0) {
            return candidates.get(0).videoId;
        }

        YTItem bestMatchItem = candidates.get(0);
        // Picks the smallest absolute duration gap, and a strict < keeps the earlier item on a
        // tie. For example, with a reference of 200000 ms and items of 205000 and 199000 ms, the
        // gaps are 5000 and 1000, so the second item wins.
        int minDiff = Math.abs(originItem.getDurationOfMilliseconds() - bestMatchItem.getDurationInMilliseconds());
        for (YTItem item : candidates) {
            int diff = Math.abs(originItem.getDurationOfMilliseconds() - item.getDurationInMilliseconds());
            if (diff < minDiff) {
                minDiff = diff;
                bestMatchItem = item;
            }
        }

        return bestMatchItem.videoId;
    }

    private static String describe(MusicItemInfo mapping) {
        StringBuilder sb = new StringBuilder();
        sb.append("MusicItemInfo{id='").append(mapping.ytVideoId).append('\'');
        sb.append(", itemType='").append(mapping.mediaType).append('\'');
        sb.append(", title='").append(mapping.getTrack()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static void sendInfoChanged(Context ctx, MusicItemInfo info, boolean confirmChanged) {
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.music.info.changed");
        intent.putExtra("source", info);
        intent.putExtra("confirmChanged", confirmChanged);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Updates every row that AlbumArtistDao's selection matches, then broadcasts with
     * confirmChanged true. Podcasts skip the DbRefresher refresh.
     */
    private static void updateMusicRecord(Context ctx, MusicItemInfo mapping, YTMSongItem ytSongItem) {
        if (ytSongItem == null) {
            return;
        }

        ContentValues updateValues = buildValues(ytSongItem, mapping);
        Pair pair = AlbumArtistDao.buildItemSelection(mapping);
        MusicDbHelper.updateMusicItems(Framework.getContext(), (String) pair.first, (String[]) pair.second, updateValues);

        sendInfoChanged(ctx, mapping, true);
        if (mapping.isPodcast) {
            return;
        }
        DbRefresher.refresh(ctx);
        SLogger.d("update music info completed, old: " + mapping.getTrack()
                + ", new: " + ytSongItem.trackName);
    }

    private static ContentValues buildValues(YTMSongItem ytSongItem, MusicItemInfo mapping) {
        ContentValues values = new ContentValues();
        // URLs starting with "/" are kept as they are. Any other URL is rewritten only when the
        // song's video id differs from the stored one.
        if (!mapping.sourceWebsiteUrl.startsWith("/")) {
            if (TextUtils.isEmpty(mapping.ytVideoId) || !mapping.ytVideoId.equals(ytSongItem.ytVideoId)) {
                values.put("source_website_url", String.format(ApiUrls.getVideoUrlFormat(), ytSongItem.ytVideoId));
            }
        }

        // The title is overwritten only for non-local items that have not yet been updated. Local
        // files keep their own title.
        if (!TextUtils.isEmpty(ytSongItem.trackName) && !mapping.isMetadataUpdated && !mapping.isLocalFile()) {
            values.put("track", ytSongItem.trackName);
        }
        // The artist is overwritten on non-updated rows if the item is not local or has no valid
        // artist. A local file with a valid artist keeps it.
        if (!TextUtils.isEmpty(ytSongItem.artistName) && !mapping.isMetadataUpdated && (!mapping.hasValidArtist() || !mapping.isLocalFile())) {
            values.put("singer", ytSongItem.artistName);
        }

        values.put("third_track_id", ytSongItem.ytVideoId);
        values.put("yt_video_id", ytSongItem.ytVideoId);
        if (!TextUtils.isEmpty(ytSongItem.artistBrowseId)) {
            values.put("artist_id", ytSongItem.artistBrowseId);
        }
        if (!TextUtils.isEmpty(ytSongItem.albumName)) {
            values.put("album_name", ytSongItem.albumName);
        }
        if (!TextUtils.isEmpty(ytSongItem.albumBrowseId)) {
            values.put("album_id", ytSongItem.albumBrowseId);
        }

        // Artwork fills the poster only when the item has none, so an existing poster is never
        // replaced.
        if (!TextUtils.isEmpty(ytSongItem.artwork) && TextUtils.isEmpty(mapping.poster)) {
            values.put("poster", ytSongItem.artwork);
        }

        // Lets applySongItem skip the rewrite next time, unless isItemDifferent finds a changed
        // id.
        values.put("metadata_updated", 1);
        return values;
    }

    private static void handleLocalFile(Context ctx, MusicItemInfo info) {
        // Local recognition runs first for files not yet updated. fillSongDetails then reloads the
        // row by id, so it sees any values that recognition stored.
        if (!info.isMetadataUpdated && info.isLocalFile()) {
            SongRecognizer.recognizeLocalFile(ctx, info);
        }

        fillSongDetails(ctx, info.id);
        AutoRecognizeHelper.fillMissingInfo(ctx, info.id);
    }

    private static void cleanupBeforeSync(Context context, MusicItemInfo source) {
        // Rows marked ID_IGNORE and incognito playback are not added to the playlist;
        // syncMusicInfo still continues after this returns.
        if (source.id == MusicItemInfo.ID_IGNORE) {
            return;
        }

        if (shouldSkipSync(source)) {
            return;
        }

        MusicDbHelper.addItemToPlaylistReplacing(context, source, source.playListId);
    }

    private static boolean shouldSkipSync(MusicItemInfo info) {
        // Sites for which isSex returns true are skipped only while the key_sex_incognito
        // preference is on, which it is by default. Global incognito playback always skips.
        if (Framework.getSiteManager() != null && Framework.getSiteManager().isSex(info.sourceWebsiteUrl) && isIncognitoEnabled()) {
            return true;
        }
        return MediaPlayer.isIncognito();
    }

    /**
     * Only non-empty fields of the song item are compared, so a missing artist or album id on the
     * item never counts as a change.
     */
    private static boolean isItemDifferent(MusicItemInfo info, YTMSongItem item) {
        if (!TextUtils.isEmpty(item.ytVideoId) && !item.ytVideoId.equals(info.ytVideoId)) {
            return true;
        }
        if (!TextUtils.isEmpty(item.artistBrowseId) && !item.artistBrowseId.equals(info.thirdArtistId)) {
            return true;
        }
        if (!TextUtils.isEmpty(item.albumBrowseId) && !item.albumBrowseId.equals(info.thirdAlbumId)) {
            return true;
        }
        return false;
    }

    private static boolean isIncognitoEnabled() {
        return PreferenceStore.getBoolean("key_sex_incognito", true);
    }
}
