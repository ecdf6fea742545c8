package com.galvalia.music.base.lyrics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * What a player is playing: the song, which player plays it and where it stands. Read from a
 * media session, from this app's own player or from a recognition result.
 */
public class Metadata implements Serializable {
    /** sourceType: a song. */
    public static final int SOURCE_MUSIC = 0;
    /** sourceType: something that is not a song (a podcast, a video). */
    public static final int SOURCE_NOT_MUSIC = 2;
    /** sourceType: an advertisement. */
    public static final int SOURCE_AD = 3;

    public String artist;
    public String track;
    /** Package name of the player, or "identify" for a recognition result. */
    public String player;
    public String isrc;
    public String ytVideoId;
    public String appleMusicId;
    public String coverUrl;
    public int position;
    public int duration;
    /** elapsedRealtime when position was read. */
    public long timestamp;
    public boolean isPlaying;
    public int sourceType = SOURCE_MUSIC;

    public Metadata() {
    }

    public Metadata(String artist, String track) {
        this.artist = artist;
        this.track = track;
    }

    public Metadata(MusicItemInfo info) {
        this(info.getArtist(), info.getTrack());
        this.ytVideoId = info.ytVideoId;
        this.player = Framework.getContext().getPackageName();
    }

    /**
     * A file-name-safe key of the song: the MD5 of its lower-cased artist and track.
     */
    public String getKey() {
        String text = (artist == null ? "" : artist.trim().toLowerCase()) + "_" + (track == null ? "" : track.trim().toLowerCase());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    public String getQuery() {
        if (TextUtils.isEmpty(artist)) {
            return track;
        }
        return track + " " + artist;
    }

    public String getCoverFilePath() {
        return ArtworkCacheUtil.getArtworkPath(track, artist);
    }

    public Bitmap getBitmap() {
        String path = getCoverFilePath();
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    public boolean isSelfPlay() {
        return Framework.getContext().getPackageName().equals(player);
    }

    public boolean isFromIdentify() {
        return "identify".equals(player);
    }

    public boolean isMusic() {
        return sourceType == SOURCE_MUSIC;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Metadata)) return false;
        Metadata that = (Metadata) o;
        return Objects.equals(artist, that.artist) && Objects.equals(track, that.track) && Objects.equals(player, that.player);
    }

    @Override
    public int hashCode() {
        return Objects.hash(artist, track, player);
    }
}
