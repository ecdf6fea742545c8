package com.torlabex.download.engine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media of a source about to be saved, split into images that are saved straight to the
 * gallery and videos that go through the downloader. Each item takes its best format.
 */
public class WillDownloadItem extends SourceInfo {
    public WillDownloadItem(SourceInfo sourceInfo) {
        super(sourceInfo.sourceWebsiteUrl);
        title = sourceInfo.title;
        description = sourceInfo.description;
        mExtraData.putAll(sourceInfo.mExtraData);
        mediaItemList = sourceInfo.mediaItemList;
    }

    /** The images: saved from the image cache into the gallery. */
    public List<DownloadItem> getDirectSaveItemList() {
        return items(false);
    }

    /** The videos: downloaded by the download manager. */
    public List<DownloadItem> getMustDownloadInfoList() {
        return items(true);
    }

    private List<DownloadItem> items(boolean video) {
        List<DownloadItem> result = new ArrayList<>();
        if (mediaItemList == null) {
            return result;
        }
        for (MediaItem mediaItem : mediaItemList) {
            if (mediaItem.isVideo() != video || mediaItem.allTypeMediaList.isEmpty()) {
                continue;
            }
            DownloadItem item = new DownloadItem(this, Collections.max(mediaItem.allTypeMediaList));
            item.posterUrl = mediaItem.getPosterUrl();
            result.add(item);
        }
        return result;
    }
}
