/*
 * Fills in metadata for locally stored songs by matching each one against an online catalogue and
 * writing the match back to the music database. recognizeAllPending picks pending rows newest
 * first and hands each to recognizeLocalFile. That method asks TrackResolver for a match, writes
 * the columns built by buildSongValues, then calls fillMissingInfo. fillMissingInfo reloads the
 * row and, for artist or album ids not yet stored, fetches details from YouTube Music or ArtistApi
 * and saves them through AlbumArtistDao. Every network fetch blocks the calling thread on a latch
 * for up to 10 seconds, and the only state kept between runs is the anchor id in PreferenceStore.
 */
package app.music.metadata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import prefs.PreferenceStore;

import api.ArtistApi;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.music.base.event.AnalyzeProcessEvent;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so the class is never instantiated to be used.
 */
public abstract class AutoRecognizeHelper {

    /**
     * Scans pending items (device_media_id>0, media_type=2, metadata_updated=0) from the newest
     * device_media_id down. It saves the highest id as the anchor once the whole batch has run.
     */
    public static void recognizeAllPending(Context context) {
        long anchor = PreferenceStore.getLong(KEY_ANCHOR, 0L);

        String whereClause = "device_media_id>0 AND media_type=2 AND metadata_updated=0";
        // An anchor of 0 means there was no earlier run, so every pending row is scanned.
        // Otherwise only ids above the anchor are included. The anchor only moves after a full pass
        // with the network available, so items left by the break or an offline skip are scanned
        // again. Items with a failed match sit below the new anchor and are not picked up again.
        if (anchor > 0) {
            whereClause += " AND device_media_id>" + anchor;
        }

        // Descending order puts the highest device_media_id at index 0, which is the value the
        // anchor stores later: for ids 40, 35 and 12 the anchor becomes 40, and the next run asks
        // only for ids above 40.
        List<MusicItemInfo> musicInfos = MusicDbHelper.queryMusicItemsSorted(context, whereClause, null,
                "device_media_id DESC");
        // An empty batch returns before any progress event, so no final count of 0 is posted and
        // the anchor is left as it was.
        if (CollectionUtils.isEmpty(musicInfos)) {
            SLogger.d("There is no music to auto recognize");
            return;
        }

        // 开始分析
        boolean completed = true;
        for (int i = 0; i < musicInfos.size(); i++) {
            // A true key_transfer_processing flag stops the scan at once; the remaining items and
            // the anchor wait for a later run.
            if (SharePreferenceManager.showGuide("key_transfer_processing", false)) {
                completed = false;
                break;
            }
            // Without a network the loop keeps going, but recognizeLocalFile returns at once for
            // each item, so the effect here is only that the anchor does not move.
            if (!NetUtil.isNetworkAvailable(context)) {
                completed = false;
            }

            // Posts how many items remain including this one: a batch of 3 posts 3, 2 and 1, then
            // 0 after the loop.
            EventBus.getDefault().post(new AnalyzeProcessEvent(musicInfos.size() - i));
            recognizeLocalFile(context, musicInfos.get(i));
        }
        // 记录末尾记录位置,方便下一次开始扫描
        if (completed) {
            PreferenceStore.putLong(KEY_ANCHOR, musicInfos.get(0).deviceMediaId);
        }
        // The 0 event is posted whether the loop finished or broke early.
        EventBus.getDefault().post(new AnalyzeProcessEvent(0));
    }

    /**
     * ContentValues keeps the last value put for each key. So singer ends as artistInfo.name when
     * artistInfo is present and as hintSong.artistName otherwise, and album_name follows the same
     * rule with albumInfo.
     */
    private static ContentValues buildSongValues(MusicItemInfo musicItem, TSongInfo hintSong) {
        ContentValues values = new ContentValues();

        // 如果没有艺人信息，需要用trackName替换
        if (!musicItem.hasValidArtist()) {
            values.put("track", hintSong.trackName);
            values.put("singer", hintSong.trackName);
        }

        values.put("third_track_id", hintSong.thirdTrackId);
        values.put("yt_video_id", hintSong.ytVideoId);
        values.put("singer", hintSong.artistName);
        if (hintSong.artistInfo != null) {
            values.put("artist_id", hintSong.artistInfo.thirdArtistId);
            values.put("singer", hintSong.artistInfo.name);
        }
        values.put("album_name", hintSong.albumName);
        if (hintSong.albumInfo != null) {
            values.put("album_id", hintSong.albumInfo.thirdAlbumId);
            values.put("album_name", hintSong.albumInfo.name);
        }

        // 如果原来的信息不存在封面，才需要更新
        if (TextUtils.isEmpty(musicItem.poster)) {
            values.put("poster", hintSong.artworkUrl);
        }

        // metadata_updated becomes 1 only when the item already had a valid artist; otherwise the
        // row keeps 0 even after this write.
        values.put("metadata_updated", musicItem.hasValidArtist() ? 1 : 0);

        return values;
    }

    /**
     * Used when no match was found: copies artwork from a song TrackMatcher has cached under this
     * item id, but only if that song has artwork and the item has no poster yet.
     */
    private static void updatePosterFromSong(Context context, MusicItemInfo musicItem) {
        TSongInfo cachedItem = TrackMatcher.getCachedSong(musicItem.id);
        if (cachedItem != null && !TextUtils.isEmpty(cachedItem.artworkUrl)
                && TextUtils.isEmpty(musicItem.poster)) {
            ContentValues values = new ContentValues();
            values.put("poster", cachedItem.artworkUrl);
            // Writes through the selection AlbumArtistDao builds for the item rather than by id,
            // the same way the match path in recognizeLocalFile writes.
            Pair<String, String[]> selection = AlbumArtistDao.buildItemSelection(musicItem);
            MusicDbHelper.updateMusicItems(context, selection.first, selection.second, values);
        }
    }

    /**
     * Sets only the metadata_updated flag on the row with this id, which takes it out of the
     * pending query in recognizeAllPending.
     */
    public static void markMetadataUpdated(Context context, MusicItemInfo musicItem) {
        ContentValues values = new ContentValues();
        values.put("metadata_updated", 1);
        MusicDbHelper.updateMusicItemById(context, musicItem.id, values);
    }

    /**
     * Returns without writing when offline, when the path is empty or when the file is gone, so
     * such items keep metadata_updated=0.
     */
    private static void recognizeLocalFile(Context context, MusicItemInfo musicItem) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        if (TextUtils.isEmpty(musicItem.localFilePath) || !new File(musicItem.localFilePath).exists()) {
            return;
        }

        // Blocks while TrackResolver makes its network calls, each capped at 10 seconds, and may
        // change musicItem's track, artist and poster in memory before returning.
        TSongInfo hintSong = TrackResolver.resolveTrack(musicItem);
        if (hintSong == null) {
            SLogger.w("auto recognize local music failed, track: "
                    + musicItem.getTrack() + ", artist: " + musicItem.artist);
            updatePosterFromSong(context, musicItem);
            return;
        }

        SLogger.du("auto recognize local music success",
                "track" + hintSong.trackName, "artist", hintSong.artistName);
        ContentValues values = buildSongValues(musicItem, hintSong);

        Pair<String, String[]> selection = AlbumArtistDao.buildItemSelection(musicItem);
        MusicDbHelper.updateMusicItems(Framework.getContext(), selection.first, selection.second, values);
        TrackUpdater.sendInfoChanged(context, musicItem, true);
        // fillMissingInfo reloads the row by id, so it reads the values after the write above.
        fillMissingInfo(context, musicItem.id);
    }

    /**
     * Re-runs detail filling for every row that has a third_track_id and a singer, except the
     * play_list_id that fillMissingInfo also skips. Each row goes through
     * TrackUpdater.fillSongDetails and then fillMissingInfo, one after another on the calling
     * thread.
     */
    public static void updateAllMetadata(Context context) {
        List<MusicItemInfo> infos = MusicDbHelper.getMusicItems(context,
                "third_track_id is not null " +
                        " AND singer is not null AND play_list_id!=2147483647",
                null);
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }

        for (MusicItemInfo info : infos) {
            TrackUpdater.fillSongDetails(context, info.id);
            fillMissingInfo(context, info.id);
        }
    }

    /**
     * Routes by the service ArtistApi names for the id: youtube goes to YouTube Music, any other
     * value to ArtistApi.
     */
    private static AlbumInfo fetchAlbumInfo(String albumId) {
        String service = ArtistApi.getServiceName(albumId);
        if (service.equals("youtube")) {
            return fetchAlbumInfoFromYoutube(albumId);
        } else {
            return fetchAlbumInfoFromApi(albumId);
        }
    }

    /**
     * Turns the callback API into a blocking call. The one-slot array carries the result out of
     * the listener, because captured locals must be effectively final, and either success or error
     * releases the latch. After 10 seconds, an error or an interrupt, whatever the slot holds is
     * returned, which is null unless a success arrived.
     */
    private static AlbumInfo fetchAlbumInfoFromApi(String albumId) {
        AlbumInfo[] results = new AlbumInfo[1];
        CountDownLatch latch = new CountDownLatch(1);
        ArtistApi.fetchAlbum(albumId, new TApiListener() {
            public void onAlbumLoaded(AlbumInfo albumInfo) {
                results[0] = albumInfo;
                latch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onAlbumLoaded((AlbumInfo) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return results[0];
    }

    /**
     * Same blocking pattern, but builds the AlbumInfo from a YouTube Music playlist. Name and
     * artwork map across, the playlist title becomes the description, and the requested id becomes
     * thirdAlbumId.
     */
    private static AlbumInfo fetchAlbumInfoFromYoutube(String albumId) {
        AlbumInfo[] results = new AlbumInfo[1];
        CountDownLatch latch = new CountDownLatch(1);
        YTMRequest.fetchPlaylist(albumId, new YTReqListener() {
            public void onPlaylistLoaded(YTMPlaylist playlist) {
                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.thirdAlbumId = albumId;
                albumInfo.name = playlist.name;
                albumInfo.artworkUrl = playlist.artwork;
                albumInfo.description = playlist.title;
                results[0] = albumInfo;
                latch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onPlaylistLoaded((YTMPlaylist) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return results[0];
    }

    /**
     * Saves nothing when the fetch returns null. A blank album name falls back to the item's
     * albumName, and the artist is always taken from the item, replacing what the service
     * returned.
     */
    private static void updateAlbum(Context context, MusicItemInfo musicItem) {
        AlbumInfo albumInfo = fetchAlbumInfo(musicItem.thirdAlbumId);
        if (albumInfo != null) {
            if (TextUtils.isEmpty(albumInfo.name)) {
                albumInfo.name = musicItem.albumName;
            }
            albumInfo.artist = musicItem.artist;
            saveAlbumInfo(context, albumInfo);
        }
    }

    /**
     * Like updateAlbum for artists: a blank fetched name falls back to the item's artist text.
     */
    private static void updateArtist(Context context, MusicItemInfo musicItem) {
        ArtistInfo artistInfo = fetchArtistInfo(musicItem.thirdArtistId);
        if (artistInfo != null) {
            if (TextUtils.isEmpty(artistInfo.name)) {
                artistInfo.name = musicItem.artist;
            }
            saveArtistInfo(context, artistInfo);
        }
    }

    /**
     * Same routing as fetchAlbumInfo, for artist ids.
     */
    private static ArtistInfo fetchArtistInfo(String artistId) {
        String platform = ArtistApi.getServiceName(artistId);
        if (platform.equals("youtube")) {
            return fetchArtistInfoFromYoutube(artistId);
        } else {
            return fetchArtistInfoFromApi(artistId);
        }
    }

    /**
     * Same latch and one-slot result as fetchAlbumInfoFromApi, for ArtistApi.fetchArtist.
     */
    private static ArtistInfo fetchArtistInfoFromApi(String artistId) {
        ArtistInfo[] results = new ArtistInfo[1];
        CountDownLatch latch = new CountDownLatch(1);
        ArtistApi.fetchArtist(artistId, new TApiListener() {
            public void onArtistLoaded(ArtistInfo artistInfo) {
                results[0] = artistInfo;
                latch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onArtistLoaded((ArtistInfo) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return results[0];
    }

    /**
     * Blocking YouTube Music artist lookup: name and avatar come from the response, and the
     * requested id becomes thirdArtistId.
     */
    private static ArtistInfo fetchArtistInfoFromYoutube(String artistId) {
        ArtistInfo[] results = new ArtistInfo[1];
        CountDownLatch latch = new CountDownLatch(1);
        YTMRequest.fetchArtist(artistId, new YTReqListener() {
            public void onArtistLoaded(YTMArtist artistItem) {
                ArtistInfo artistInfo = new ArtistInfo();
                artistInfo.thirdArtistId = artistId;
                artistInfo.name = artistItem.name;
                artistInfo.avatarUrl = artistItem.avatar;
                results[0] = artistInfo;
                latch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onArtistLoaded((YTMArtist) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return results[0];
    }

    private static void saveAlbumInfo(Context context, AlbumInfo albumInfo) {
        AlbumArtistDao.saveAlbum(context, albumInfo);
        SLogger.d("update album info completed, album: " + albumInfo.toString());
    }

    private static void saveArtistInfo(Context context, ArtistInfo artistInfo) {
        AlbumArtistDao.saveArtist(context, artistInfo);
        SLogger.d("update artist info completed, artist: " + artistInfo.toString());
    }

    /**
     * Reads the row fresh rather than trusting a caller's object, and returns if the row is gone
     * or has play_list_id 2147483647. Artist and album are each fetched only when their id is set
     * and AlbumArtistDao has no row for it, so repeat calls do not refetch. With both missing, the
     * two fetches run in turn and can block for up to 20 seconds.
     */
    public static void fillMissingInfo(Context context, long musicItemId) {
        MusicItemInfo item = MusicDbHelper.getMusicItemById(context, musicItemId);
        if (item == null) {
            return;
        }
        if (item.playListId == 2147483647L) {
            return;
        }

        if (!TextUtils.isEmpty(item.thirdArtistId)
                && !AlbumArtistDao.hasArtist(context, item.thirdArtistId)) {
            updateArtist(context, item);
        }
        if (!TextUtils.isEmpty(item.thirdAlbumId)
                && !AlbumArtistDao.hasAlbum(context, item.thirdAlbumId)) {
            updateAlbum(context, item);
        }
    }

    /**
     * Preference key for the highest device_media_id reached by the last full scan.
     */
    private static final String KEY_ANCHOR = "key_last_auto_recognize_anchor";
}
