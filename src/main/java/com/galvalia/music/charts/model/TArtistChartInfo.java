/*
 * Holds one artist chart entry and converts it into an ArtistInfo record whose API source is
 * spotify.
 */
package com.galvalia.music.charts.model;

import api.CoverFetcher;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.model.TChartInfo;

@Keep
public class TArtistChartInfo extends TChartInfo {
    public String artistName;
    public String artworkUrl;
    public String spotifyArtistId;
    public String appleArtistId;
    public String updateTime;
    public String chartType;

    public ArtistInfo convert2ArtistInfo() {
        ArtistInfo artistInfo = new ArtistInfo();
        // appleArtistId is stored exactly as given, while the Spotify id below is passed through
        // CoverFetcher.toThirdId first.
        if (!TextUtils.isEmpty(appleArtistId)) {
            artistInfo.thirdArtistId = appleArtistId;
        }

        // Fall back to the Spotify id when no Apple id is set
        if (TextUtils.isEmpty(artistInfo.thirdArtistId)) {
            // When both ids are empty, thirdArtistId is not assigned by this method at all.
            if (!TextUtils.isEmpty(spotifyArtistId)) {
                artistInfo.thirdArtistId = CoverFetcher.toThirdId(spotifyArtistId);
            }
        }
        artistInfo.name = artistName;
        artistInfo.avatarUrl = artworkUrl;
        artistInfo.apiSource = "spotify";
        return artistInfo;
    }
}
