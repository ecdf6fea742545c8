/*
 * Finds online metadata for a local song as a TSongInfo, blocking the caller while asynchronous
 * catalogue APIs answer. resolveTrack chooses the Apple catalogue when the app config does not
 * support the music library, and YouTube Music otherwise. The Apple path searches by the item's
 * query, lets TrackMatcher pick a candidate, then fetches details for its artist and album. The
 * YouTube path needs a video id, taken from the item or found through TrackUpdater after an Apple
 * match has filled in a missing artist. Each wait is capped at 10 seconds, after which the method
 * goes on with whatever has arrived.
 */
package app.music.metadata;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class TrackResolver {

    static TSongInfo fromYtSong(YTMSongItem item) {
        return toSongInfo(item);
    }

    /**
     * Returns null when the search yields nothing; otherwise the choice among the candidates is
     * TrackMatcher's.
     */
    private static TSongInfo matchAppleSong(MusicItemInfo musicItem) {
        List<TSongInfo> songs = searchApple(musicItem.getQuery());
        if (CollectionUtils.isEmpty(songs)) {
            return null;
        }

        return TrackMatcher.findBestMatch(musicItem, songs);
    }

    private static TSongInfo recognizeFromApple(MusicItemInfo musicItem) {
        TSongInfo tSongInfo = matchAppleSong(musicItem);
        if (tSongInfo == null) {
            return null;
        }

        SLogger.d("auto recognize from Apple, track: " + musicItem.getTrack());
        CountDownLatch latch = new CountDownLatch(1);
        // The detail fetch only adds artistInfo and albumInfo; on an error or timeout, the matched
        // song is returned as the search produced it.
        AppleApi.fetchSongInfo(tSongInfo.thirdTrackId, new TApiListener() {
            public void onSongLoaded(TSongInfo matchedSong) {
                // The lock and count check keep a reply that arrives after the wait from writing
                // into tSongInfo, which has been handed back by then.
                synchronized (latch) {
                    if (latch.getCount() == 0) {
                        return;
                    }
                    tSongInfo.artistInfo = matchedSong.artistInfo;
                    tSongInfo.albumInfo = matchedSong.albumInfo;
                    latch.countDown();
                }
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onSongLoaded((TSongInfo) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        // Counting down under the same lock closes the latch, so any later onSongLoaded sees a
        // count of 0 and returns.
        synchronized (latch) {
            latch.countDown();
        }
        return tSongInfo;
    }

    /**
     * Returns null if no video id can be found, or if the fetch errors or times out.
     */
    private static TSongInfo recognizeFromYtMusic(MusicItemInfo musicItem) {
        String ytVideoId = getYtVideoQuery(musicItem);
        if (TextUtils.isEmpty(ytVideoId)) {
            return null;
        }

        SLogger.d("auto recognize from YTMusic, track: " + musicItem.getTrack());
        TSongInfo[] foundSong = new TSongInfo[1];
        CountDownLatch latch = new CountDownLatch(1);
        YTMRequest.fetchSongItem(ytVideoId, new YTReqListener() {
            public void onSongLoaded(YTMSongItem song) {
                foundSong[0] = fromYtSong(song);
                // A poster already on the item wins over the YouTube artwork, including one set
                // from an Apple match in getYtVideoQuery.
                if (!TextUtils.isEmpty(musicItem.poster)) {
                    foundSong[0].artworkUrl = musicItem.poster;
                }
                latch.countDown();
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onSongLoaded((YTMSongItem) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return foundSong[0];
    }

    public static TSongInfo resolveTrack(MusicItemInfo musicItem) {
        if (!Framework.getConfig().supportMusicLibrary()) {
            return recognizeFromApple(musicItem);
        } else {
            return recognizeFromYtMusic(musicItem);
        }
    }

    private static TSongInfo toSongInfo(YTMSongItem item) {
        TSongInfo songInfo = new TSongInfo();
        // The video id serves both as the third-party track id and as the YouTube id.
        songInfo.thirdTrackId = songInfo.ytVideoId = item.ytVideoId;
        songInfo.trackName = item.trackName;
        songInfo.artistName = item.artistName;
        songInfo.artworkUrl = item.artwork;
        songInfo.artistInfo = item.getArtistInfo();
        songInfo.albumInfo = item.getAlbumInfo();
        return songInfo;
    }

    /**
     * Always returns a list, empty after an error, timeout or interrupt. The lock and the final
     * count-down keep a late reply from adding to the list after it has been returned.
     */
    private static List<TSongInfo> searchApple(String query) {
        List<TSongInfo> results = new ArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);
        AppleApi.searchSongs(query, new TApiListener() {
            public void onResultsLoaded(List<TSongInfo> resultList) {
                synchronized (latch) {
                    if (latch.getCount() == 0) {
                        return;
                    }
                    results.addAll(resultList);
                    latch.countDown();
                }
            }

            @Override
            public void onError(String message, int errorCode, String description) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                onResultsLoaded((List<TSongInfo>) result);
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        synchronized (latch) {
            latch.countDown();
        }
        return results;
    }

    /**
     * A stored ytVideoId is used as is. Without one, an item lacking a valid artist first takes
     * its track, artist and poster from an Apple match, changing the caller's object in memory,
     * and the method returns null if Apple finds nothing. TrackUpdater then searches with the
     * item's fields.
     */
    private static String getYtVideoQuery(MusicItemInfo musicItem) {
        if (!TextUtils.isEmpty(musicItem.ytVideoId)) {
            return musicItem.ytVideoId;
        }

        if (!musicItem.hasValidArtist()) {
            TSongInfo tSongInfo = matchAppleSong(musicItem);
            if (tSongInfo == null) {
                return null;
            }

            musicItem.track = tSongInfo.trackName;
            musicItem.artist = tSongInfo.artistName;
            musicItem.poster = tSongInfo.artworkUrl;
        }

        return TrackUpdater.searchVideoId(musicItem);
    }
}
