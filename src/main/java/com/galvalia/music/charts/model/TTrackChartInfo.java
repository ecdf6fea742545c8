/*
 * Holds one track chart entry and maps it to song records and a search query.
 * convert2MusicItemInfo builds on convertTSongInfo, so both outputs carry the same fields.
 * getQuery formats the track name and artist through a string resource.
 */
package com.galvalia.music.charts.model;

import api.ApiUrls;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.elrelor.R;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TChartInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

@Keep
public class TTrackChartInfo extends TChartInfo {
    public String id;
    public String artistName;
    public String artworkUrl;
    public String isrc;
    public String trackName;
    public long durationInMillis;
    public String ytVideoId;

    public MusicItemInfo convert2MusicItemInfo() {
        TSongInfo songInfo = convertTSongInfo();
        return songInfo.convert2MusicItemInfo();
    }

    public TSongInfo convertTSongInfo() {
        TSongInfo tSongInfo = new TSongInfo();
        tSongInfo.thirdTrackId = id;
        tSongInfo.ytVideoId = ytVideoId;
        tSongInfo.isrc = isrc;
        tSongInfo.trackName = trackName;
        tSongInfo.artworkUrl = artworkUrl;
        tSongInfo.artistName = artistName;
        tSongInfo.durationInMillis = durationInMillis;
        // A track counts as a music video exactly when it has a non-empty ytVideoId.
        tSongInfo.isMusicVideo = !TextUtils.isEmpty(ytVideoId);
        return tSongInfo;
    }

    public String getQuery() {
        String name = trackName;
        String artist = artistName;
        // Leave this artist name out of the search query
        if (ApiUrls.getIgnoredArtistName().equalsIgnoreCase(artist)) {
            artist = "";
        }
        // The format resource gets the name first and the artist second; a blanked artist is
        // passed as an empty string.
        return Framework.getContext().getString(R.string.app_music_query, name, artist);
    }
}
