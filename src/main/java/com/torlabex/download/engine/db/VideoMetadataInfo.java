/*
 * Summarises a playing video's technical metadata for display. valueOf copies bitrate, HDR kind,
 * formatted resolution and codec from a PlayingVideoInfo. audioFormats and the original track and
 * artist names are left for callers to fill. The getters map some raw values to localized names
 * through Framework's context.
 */
package com.torlabex.download.engine.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.android.gms.common.util.CollectionUtils;
import com.kk.taurus.playerbase.player.PlayingVideoInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import app.res.ids.CommonStringIds;
import player.Resolution2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Keep
public class VideoMetadataInfo implements Serializable {
    public String resolution = "";
    public String videoCodec = "";
    public String hdrType = ""; //  "" "HDR" "Dolby Vision"
    public int bitRate;
    public Set<String> audioFormats = new HashSet<>();
    public String originalTrackName;
    public String originalArtistName;

    public static VideoMetadataInfo valueOf(PlayingVideoInfo playingVideoInfo) {
        VideoMetadataInfo videoMetadataInfo = new VideoMetadataInfo();
        videoMetadataInfo.bitRate = playingVideoInfo.bitRate;
        // Dolby wins when both flags are set; with neither set, hdrType stays "".
        if (playingVideoInfo.isHdr || playingVideoInfo.isDolby) {
            videoMetadataInfo.hdrType = playingVideoInfo.isDolby ? "Dolby Vision" : "HDR";
        }

        // Resolution is formatted only for a positive width; otherwise it stays "", which makes
        // isValid false.
        if (playingVideoInfo.width > 0) {
            videoMetadataInfo.resolution = (new Resolution2(playingVideoInfo.width, playingVideoInfo.height)).format();
        }
        // A null or empty codec also makes isValid return false.
        videoMetadataInfo.videoCodec = playingVideoInfo.codec;

        return videoMetadataInfo;
    }

    private String getAudioFormatName(String audioFormat) {
        // Matching is a case-insensitive substring test with eac3 checked first, so "EAC3-JOC"
        // gets the EAC3 name; unmatched formats are returned unchanged.
        if (audioFormat.toLowerCase().contains("eac3")) {
            return Framework.getContext().getString(CommonStringIds.EAC3_NAME);
        }
        if (audioFormat.toLowerCase().contains("truehd") || audioFormat.toLowerCase().contains("true-hd")) {
            return Framework.getContext().getString(CommonStringIds.TRUEHD_NAME);
        }
        return audioFormat;
    }

    public List<String> getAudioFormatNames() {
        if (CollectionUtils.isEmpty(audioFormats)) {
            return new ArrayList<>();
        }
        List<String> nameList = new ArrayList<>();
        // The order follows HashSet iteration, not the order the formats were added.
        for (String audioFormat : audioFormats) {
            nameList.add(getAudioFormatName(audioFormat));
        }
        return nameList;
    }

    @Override
    public String toString() {
        // Joins the raw audioFormats, not the localized names. An empty hdrType still leaves its
        // separator between codec and audio.
        return resolution + " · " + videoCodec + " · " + hdrType + (audioFormats.isEmpty() ? "" : " · " + String.join(" · ", audioFormats));
    }

    public String getHdrName() {
        // Only "Dolby Vision" is localized; "HDR" and "" are returned as stored.
        if ("Dolby Vision".equals(hdrType)) {
            return Framework.getContext().getString(CommonStringIds.DOLBY_VISION_NAME);
        }

        return hdrType;
    }

    public boolean isValid() {
        // Bitrate, HDR and audio formats play no part in validity.
        return !TextUtils.isEmpty(resolution)
                && !TextUtils.isEmpty(videoCodec);
    }

}
