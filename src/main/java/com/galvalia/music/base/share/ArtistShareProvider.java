package com.galvalia.music.base.share;

import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.torlabex.download.engine.db.ArtistInfo;

/**
 * Shares an artist page by the artist's id, with the action that lists the artist's songs.
 */
public class ArtistShareProvider implements IShareDataProvider {
    private final ArtistInfo artistInfo;
    private final YTMoreAction moreAction;

    public ArtistShareProvider(ArtistInfo artistInfo, YTMoreAction moreAction) {
        this.artistInfo = artistInfo;
        this.moreAction = moreAction;
    }

    public YTMoreAction getMoreAction() {
        return moreAction;
    }

    @Override
    public String getShareKey() {
        return artistInfo.thirdArtistId;
    }

    @Override
    public String getShareType() {
        return "artist";
    }
}
