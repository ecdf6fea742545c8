package com.mpplay.tmdb.model;

import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;

/**
 * One video file, named by its source and path, with the media it is matched to (0 for none).
 */
public class TmdbFileSourceItemInfo implements Serializable {
    public int videoSourceId;
    public String path;
    public long tbId;
    public String title;

    public TmdbFileSourceItemInfo(int videoSourceId, String path, long tbId) {
        this.videoSourceId = videoSourceId;
        this.path = path;
        this.tbId = tbId;
    }

    public TmdbFileSourceItemInfo(MusicItemInfo itemInfo) {
        this(itemInfo.videoSourceId, itemInfo.src, itemInfo.tbId);
        this.title = itemInfo.getTrack();
    }
}
