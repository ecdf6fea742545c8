package model;

import com.torlabex.download.engine.model.TPlaylistInfo;

import java.util.List;

/**
 * One page of a category's playlists: the items and whether another page follows.
 */
public class PlaylistPage {
    public List<TPlaylistInfo> items;
    public boolean hasMore;

    public boolean hasMore() {
        return hasMore;
    }
}
