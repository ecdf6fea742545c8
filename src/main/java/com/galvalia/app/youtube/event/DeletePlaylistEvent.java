package com.galvalia.app.youtube.event;

import com.galvalia.app.youtube.api.model.YTPlaylist;

/** Posted on the EventBus once the user deleted one of their playlists on the site. */
public class DeletePlaylistEvent {
    public final YTPlaylist playlist;

    public DeletePlaylistEvent(YTPlaylist playlist) {
        this.playlist = playlist;
    }
}
