package com.torlabex.download.engine.util;

import android.text.TextUtils;

import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.PlayingVideoInfo;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.torlabex.download.engine.player.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The playing media's audio and subtitle tracks and how they are named in the lists.
 */
public class SubtitleUtils {
    /**
     * Text formats that ExoPlayer renders itself; others need the other player.
     */
    private static final String[] NATIVE_FORMATS = {"text/vtt", "application/x-subrip", "text/x-ssa",
            "application/ttml+xml", "application/x-quicktime-tx3g", "application/cea-608",
            "application/cea-708", "application/x-mp4-vtt", "application/vobsub", "application/pgs",
            "wvtt", "stpp", "tx3g", "c608"};

    @SuppressWarnings("unchecked")
    public static List<AudioTrack> loadAudioTracks() {
        List<AudioTrack> tracks = MediaPlayer.getInstance().getPlayerDelegate().getAudioTracks();
        return tracks == null ? new ArrayList<>() : tracks;
    }

    @SuppressWarnings("unchecked")
    public static List<SubtitleTrack> loadSubtitleTracks() {
        List<SubtitleTrack> tracks = MediaPlayer.getInstance().getPlayerDelegate().getSubtitleTracks();
        return tracks == null ? new ArrayList<>() : tracks;
    }

    private static String languageName(String code) {
        if (TextUtils.isEmpty(code) || "und".equals(code)) {
            return null;
        }
        String name = new Locale(code).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? code : name;
    }

    /**
     * The description, else the language and the channel layout ("English, 6ch").
     */
    public static String getTrackName(AudioTrack track) {
        if (!TextUtils.isEmpty(track.description)) {
            return track.description;
        }
        StringBuilder sb = new StringBuilder();
        String language = languageName(track.language);
        sb.append(language == null ? "Audio " + (track.index + 1) : language);
        if (track.channelCount > 0) {
            sb.append(", ").append(track.channelCount).append("ch");
        }
        return sb.toString();
    }

    /**
     * The name, else the language, else "Subtitle n" for the row's position.
     */
    public static String getDisplayName(SubtitleTrack track, int position) {
        if (!TextUtils.isEmpty(track.name)) {
            return track.name;
        }
        String language = languageName(track.languageCode);
        return language != null ? language : "Subtitle " + position;
    }

    public static boolean isNativelySupported(SubtitleTrack track) {
        if (TextUtils.isEmpty(track.format)) {
            return true;
        }
        String format = track.format.toLowerCase(Locale.ROOT);
        for (String nativeFormat : NATIVE_FORMATS) {
            if (format.contains(nativeFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The playing video's size, codec and dynamic range, e.g. "1920x1080 · avc1 · HDR"; empty
     * when nothing plays.
     */
    public static String getInfoText() {
        PlayingVideoInfo info = MediaPlayer.getInstance().getPlayingVideoInfo();
        if (info == null || info.width <= 0 || info.height <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder().append(info.width).append('x').append(info.height);
        if (!TextUtils.isEmpty(info.codec)) {
            sb.append(" · ").append(info.codec);
        }
        if (info.isDolby) {
            sb.append(" · Dolby Vision");
        } else if (info.isHdr) {
            sb.append(" · HDR");
        }
        return sb.toString();
    }
}
