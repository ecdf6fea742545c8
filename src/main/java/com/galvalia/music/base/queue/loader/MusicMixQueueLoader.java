package com.galvalia.music.base.queue.loader;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the music mixed from an anchor song page by page: from the streaming site's music mix
 * when its API is available (optionally from a given mix action), else from the video mix. The
 * anchor itself is left out of the pages.
 */
public class MusicMixQueueLoader implements Serializable {
    private final MusicItemInfo anchor;
    private final MixLoader mixLoader;
    private YTPageData.PageInfo nextPageInfo;
    private boolean firstLoad = true;
    private boolean noMore;

    public MusicMixQueueLoader(MusicItemInfo anchor) {
        this(anchor, null);
    }

    public MusicMixQueueLoader(MusicItemInfo anchor, YTMItem.YTMItemAction mixItemAction) {
        this.anchor = anchor;
        this.mixLoader = YTMApiParams.get().isAvailable() || mixItemAction != null
                ? new YTMMixLoader(anchor, mixItemAction) : new YTMixLoader(anchor);
    }

    public MusicItemInfo getAnchor() {
        return anchor;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    /**
     * A mix can be loaded while pages remain and the anchor names a video or a track.
     */
    public boolean supportMix() {
        return anchor != null && !noMore
                && (!TextUtils.isEmpty(anchor.ytVideoId) || !TextUtils.isEmpty(anchor.getTrack()));
    }

    /**
     * The next page of the mix; an empty list once the mix has no more. Blocks while loading.
     */
    public synchronized List<MusicItemInfo> loadData() {
        List<MusicItemInfo> items = new ArrayList<>();
        if (noMore || anchor == null) {
            return items;
        }
        YTPageData<MusicItemInfo> page = mixLoader.loadMixMusicList(firstLoad ? null : nextPageInfo);
        firstLoad = false;
        if (page == null) {
            noMore = true;
            return items;
        }
        nextPageInfo = page.nextPageInfo;
        noMore = nextPageInfo == null;
        if (page.data != null) {
            for (MusicItemInfo item : page.data) {
                if (TextUtils.isEmpty(anchor.ytVideoId) || !anchor.ytVideoId.equals(item.ytVideoId)) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
