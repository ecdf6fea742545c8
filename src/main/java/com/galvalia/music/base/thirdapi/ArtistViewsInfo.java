package com.galvalia.music.base.thirdapi;

import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;

import java.util.List;

/**
 * What an artist's page shows: top songs, albums, singles, playlists and the description.
 */
public class ArtistViewsInfo {
    public List<TSongInfo> topSongModelList;
    public List<AlbumInfo> featureAlbumInfoList;
    public List<AlbumInfo> singleAlbumInfoList;
    public List<TPlaylistInfo> playlistInfoList;
    public String description;
}
