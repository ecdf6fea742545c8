/*
 * Holds one album chart entry and turns it into a playlist record marked as a spotify album. The
 * album id goes through CoverFetcher.toThirdId, and the artist's own converted record is nested
 * inside when there is one.
 */
package com.galvalia.music.charts.model;

import api.CoverFetcher;

import androidx.annotation.Keep;

import com.torlabex.download.engine.model.TChartInfo;
import com.torlabex.download.engine.model.TPlaylistInfo;

@Keep
public class TAlbumChartInfo extends TChartInfo {
    public String id;
    public String name;
    public String artworkUrl;
    public TArtistChartInfo artist;

    public TPlaylistInfo convert2Playlist() {
        TPlaylistInfo info = new TPlaylistInfo();
        info.thirdId = CoverFetcher.toThirdId(id);
        info.source = "spotify";
        info.playlistType = "album";
        info.name = name;
        info.artworkUrl = artworkUrl;

        // A null artist leaves artistInfo unset here instead of failing.
        if (artist != null) {
            info.artistInfo = artist.convert2ArtistInfo();
        }
        return info;
    }
}
