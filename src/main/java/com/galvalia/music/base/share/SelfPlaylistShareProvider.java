package com.galvalia.music.base.share;

import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one of the user's own playlists: its name and the video ids of its songs.
 */
public class SelfPlaylistShareProvider implements IShareDataProvider {
    private final String name;
    private final ArrayList<String> videoIds = new ArrayList<>();

    public SelfPlaylistShareProvider(PlayListInfo playListInfo, List<MusicItemInfo> songs) {
        this.name = playListInfo.name;
        if (songs != null) {
            for (MusicItemInfo song : songs) {
                if (!TextUtils.isEmpty(song.ytVideoId)) {
                    videoIds.add(song.ytVideoId);
                }
            }
        }
    }

    @Override
    public String getShareKey() {
        return name + ":" + TextUtils.join(",", videoIds);
    }

    @Override
    public String getShareType() {
        return "self_playlist";
    }
}
