/*
 * Fetches plain lyric text from YouTube Music by turning two callback-based requests into blocking
 * calls. The first call searches the song and takes its lyrics browse id. The second requests the
 * lyrics for that id. Each call waits on a CountDownLatch for at most 10 seconds. Either callback
 * counts the latch down, so an error returns at once with null. A timeout also yields null, or
 * whatever the callback wrote before it.
 */
package com.galvalia.music.base.lyrics.request;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.torlabex.download.engine.lyric.Lyric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class YoutubeLyricProvider implements LyricProvider {

    /**
     * The one-element array lets the anonymous listener write back a result. countDown before
     * await returns makes that write visible to this thread. If the wait is interrupted, the
     * interrupt flag is restored and the current, possibly null, value is returned.
     */
    private String fetchLyricText(String browseId) {
        String[] lyricText = new String[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        YTMRequest.requestLyrics(browseId, new YTReqListener<String>() {
            @Override
            public void onSuccess(String lyrics) {
                lyricText[0] = lyrics;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return lyricText[0];
    }

    /**
     * Reads lyricsBrowseId from the first song item the search reports. This can be null when the
     * item has none.
     */
    private String fetchLyricsBrowseId(String name) {
        String[] lyricsBrowseId = new String[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        YTMRequest.searchSong(name, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem songItem) {
                lyricsBrowseId[0] = songItem.lyricsBrowseId;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return lyricsBrowseId[0];
    }

    @Override
    public Lyric fetchLyric(String track, String artist) {
        // Only the track name is searched; the artist argument is not used anywhere in this
        // method.
        String browseId = fetchLyricsBrowseId(track);
        if (TextUtils.isEmpty(browseId)) {
            return null;
        }
        String lyricText = fetchLyricText(browseId);
        if (TextUtils.isEmpty(lyricText)) {
            return null;
        }
        // The result has no time-synced lines and no artist or track name, only source "YT" and
        // the plain text.
        Lyric lyric = new Lyric();
        lyric.source = "YT";
        // The regex matches a literal backslash followed by n. For example, the text a\nb sent as
        // four characters becomes two lines, "a" and "b".
        lyric.lineBody = lyricText.replaceAll("\\\\n", "\n");
        return lyric;
    }
}
