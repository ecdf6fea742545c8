/*
 * Fetches one song's lyrics over the network by trying lyric providers in turn and returning the
 * first authorized, valid result. loadLyric may first rewrite the metadata's track and artist from
 * the YouTube Music entry of the song now playing. When an ISRC is present, it looks up the song's
 * names in the region's language through the Apple API and tries those before the given names. A
 * YouTube provider is the last resort. Provider order depends on which player app is active and on
 * a user preference. Each remote lookup is made blocking with a latch and a timeout, so these
 * methods must run off the main thread.
 */
package com.galvalia.music.base.lyrics.request;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.NetUtil;

import config.MusixmatchConfig;

import prefs.PreferenceStore;

import app.audio.RegionLocale;

import app.lyrics.desktop.MediaMetadataMonitor;

import app.resources.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class LyricLoader {

    /**
     * Acts only when online and when the player's current item has media type 0, the exact same
     * track and artist as the metadata, and a YouTube video ID. Any exception, such as one from a
     * null name, simply skips refinement.
     */
    private static void refineFromPlayingSong(Metadata metadata) {
        if (!NetUtil.isNetworkAvailable(Framework.getContext())) return;
        try {
            MusicItemInfo itemInfo = MediaPlayer.getInstance().getCurrentItem();
            if (itemInfo == null || itemInfo.mediaType != 0) return;
            if (!itemInfo.getTrack().equals(metadata.track) || !itemInfo.getArtist().equals(metadata.artist))
                return;
            if (TextUtils.isEmpty(itemInfo.ytVideoId)) return;

            // 通过来源解析出的视频 ID 校正歌曲信息
            String ytVideoId = Framework.getMediaService().getYTVideoIdFromSource(itemInfo, false, true);
            if (!TextUtils.isEmpty(ytVideoId)) {
                // Blocks for up to 8 seconds and changes the metadata in place.
                refineMetadataByVideo(metadata, ytVideoId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds only the providers enabled in MusixmatchConfig, in the order QQ Music, NetEase,
     * Musixmatch. If none is enabled the list is empty and every fetch yields null.
     */
    private static List<LyricProvider> getDefaultSourceOrder() {
        List<LyricProvider> sources = new ArrayList<>();
        if (MusixmatchConfig.isQqMusicEnabled()) sources.add(new QqMusicLyricProvider());
        if (MusixmatchConfig.isNeteaseEnabled()) sources.add(new NeteaseLyricProvider());
        if (MusixmatchConfig.isMusixmatchEnabled()) sources.add(new MusixmatchLyricProvider());
        return sources;
    }

    /**
     * Puts NetEase first; used when the NetEase player is active.
     */
    private static List<LyricProvider> getNeteaseSourceOrder() {
        List<LyricProvider> sources = new ArrayList<>();
        if (MusixmatchConfig.isNeteaseEnabled()) sources.add(new NeteaseLyricProvider());
        if (MusixmatchConfig.isQqMusicEnabled()) sources.add(new QqMusicLyricProvider());
        if (MusixmatchConfig.isMusixmatchEnabled()) sources.add(new MusixmatchLyricProvider());
        return sources;
    }

    /**
     * Produces the same order as getDefaultSourceOrder.
     */
    private static List<LyricProvider> getQqSourceOrder() {
        List<LyricProvider> sources = new ArrayList<>();
        if (MusixmatchConfig.isQqMusicEnabled()) sources.add(new QqMusicLyricProvider());
        if (MusixmatchConfig.isNeteaseEnabled()) sources.add(new NeteaseLyricProvider());
        if (MusixmatchConfig.isMusixmatchEnabled()) sources.add(new MusixmatchLyricProvider());
        return sources;
    }

    private static List<LyricProvider> chooseSourceOrder() {
        // Uses the metadata of what the monitored player is playing now, not the song being looked
        // up. This method runs anew on each fetchFromSources call.
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null) return getDefaultSourceOrder();
        if ("com.netease.cloudmusic".equals(metadata.player))
            return getNeteaseSourceOrder();
        if ("com.tencent.qqmusic".equals(metadata.player)
                || "cmccwm.mobilemusic".equals(metadata.player))
            return getQqSourceOrder();
        // When no player package matches, the user's QQ-lyrics-first preference decides,
        // defaulting to false.
        if (PreferenceStore.getBoolean(Framework.getContext().getString(StringIds.PREF_QQ_LYRIC_FIRST), false))
            return getQqSourceOrder();
        return getDefaultSourceOrder();
    }

    private static void refineMetadataByVideo(Metadata metadata, String videoId) {
        CountDownLatch latch = new CountDownLatch(1);
        // Slot 0 receives the track name and slot 1 the artist name.
        String[] holder = new String[2];
        YTMRequest.fetchSongItem(videoId, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem ytmSongItem) {
                holder[0] = ytmSongItem.trackName;
                holder[1] = ytmSongItem.artistName;
                latch.countDown();
            }

            @Override
            public void onError(String errorMsg, int errCode, String errText) {
                latch.countDown();
            }
        });
        try {
            // On timeout the metadata is left untouched. On success only non-empty names overwrite
            // it, so a missing artist keeps the old one.
            if (latch.await(8, TimeUnit.SECONDS)) {
                if (!TextUtils.isEmpty(holder[0])) {
                    metadata.track = holder[0];
                }
                if (!TextUtils.isEmpty(holder[1])) {
                    metadata.artist = holder[1];
                }
                SLogger.d("adjust metadata before request lyric, track: " + metadata.track + ", artist: " + metadata.artist);
            }
        } catch (Exception ignored) {
        }
    }

    public static Lyric loadLyric(Metadata metadata) {
        refineFromPlayingSong(metadata);
        Lyric lyric;
        // With an ISRC, the names from findMetadataByIsrc are tried first. They are skipped when
        // the lookup returns null or when they equal the given metadata.
        if (!TextUtils.isEmpty(metadata.isrc)) {
            Metadata isrcMetadata = findMetadataByIsrc(metadata.isrc);
            if (isrcMetadata != null && !isrcMetadata.equals(metadata)) {
                lyric = fetchFromSources(isrcMetadata.track, isrcMetadata.artist);
                if (lyric != null) {
                    SLogger.d("load lyric by original info, track: " + isrcMetadata.track + ", artist: " + isrcMetadata.artist);
                    return lyric;
                }
            }
        }

        lyric = fetchFromSources(metadata.track, metadata.artist);
        if (lyric != null) return lyric;
        // Only a non-null video ID is required here. The YouTube result is returned without the
        // authorized and valid checks the other providers must pass.
        if (metadata.ytVideoId != null)
            return new YoutubeLyricProvider().fetchLyric(metadata.track, metadata.artist);
        return null;
    }

    private static Lyric fetchFromSources(String track, String artist) {
        // Both names are normalized once, and the same strings go to every provider.
        String normalizedTrack = MusicUtils.normalizeText(track);
        String normalizedArtist = MusicUtils.normalizeText(artist);
        for (LyricProvider source : chooseSourceOrder()) {
            Lyric lyric = source.fetchLyric(normalizedTrack, normalizedArtist);
            // An unauthorized or invalid lyric is dropped and the next provider is tried.
            if (lyric != null && lyric.isAuthorized && lyric.isValid()) return lyric;
        }
        return null;
    }

    public static Metadata findMetadataByAppleQuery(Metadata metadata) {
        // With an ISRC the search step is skipped entirely.
        if (!TextUtils.isEmpty(metadata.isrc)) return findMetadataByIsrc(metadata.isrc);

        CountDownLatch latch = new CountDownLatch(1);
        Metadata[] holder = new Metadata[1];
        AppleApi.searchSong(metadata.getQuery(), new TApiListener<TSongInfo>() {
            @Override
            public void onSuccess(TSongInfo tSongInfo) {
                if (!TextUtils.isEmpty(tSongInfo.isrc)) {
                    // Runs the ISRC lookup, which itself blocks for up to 10 seconds, inside the
                    // search callback before the latch is released, so both steps share the outer
                    // 15-second wait.
                    holder[0] = findMetadataByIsrc(tSongInfo.isrc);
                }
                latch.countDown();
            }

            @Override
            public void onError(String errorMsg, int errCode, String errText) {
                latch.countDown();
            }
        });
        try {
            latch.await(15, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        // Null after an error, a timeout, or a search hit with no ISRC.
        return holder[0];
    }

    public static Metadata findMetadataByIsrc(String isrc) {
        RegionLocale.LocaleInfo language = RegionLocale.findByRegion(isrc);
        // Returns null without any request unless RegionLocale reports that the ISRC's region
        // language differs.
        if (!RegionLocale.isLanguageDifferent(language)) return null;

        Metadata[] holder = new Metadata[1];
        CountDownLatch latch = new CountDownLatch(1);
        AppleApi.lookupByIsrc(isrc, language.code, language.languageTag, new TApiListener<TSongInfo>() {
            @Override
            public void onSuccess(TSongInfo tSongInfo) {
                // Names are passed as artist then track to match the Metadata constructor.
                holder[0] = new Metadata(tSongInfo.artistName, tSongInfo.trackName);
                latch.countDown();
            }

            @Override
            public void onError(String errorMsg, int errCode, String errText) {
                latch.countDown();
            }
        });
        try {
            // Null on error or after 10 seconds without an answer.
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return holder[0];
    }
}
