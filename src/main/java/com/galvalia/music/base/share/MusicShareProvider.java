package com.galvalia.music.base.share;

import com.torlabex.download.engine.db.MusicItemInfo;

/**
 * Shares one song by its video id; the color is the share card's background.
 */
public class MusicShareProvider implements IShareDataProvider {
    private final MusicItemInfo musicItemInfo;
    private final int backgroundColor;

    public MusicShareProvider(MusicItemInfo musicItemInfo, int backgroundColor) {
        this.musicItemInfo = musicItemInfo;
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String getShareKey() {
        return musicItemInfo.ytVideoId;
    }

    @Override
    public String getShareType() {
        return "music";
    }
}
