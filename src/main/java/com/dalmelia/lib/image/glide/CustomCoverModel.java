package com.dalmelia.lib.image.glide;

import java.util.Objects;

/**
 * The Glide model of a library video's cover: the video source it belongs to and the item's path
 * there. Equal models share Glide's cache entry.
 */
public class CustomCoverModel {
    public final int videoSourceId;
    public final String src;

    public CustomCoverModel(int videoSourceId, String src) {
        this.videoSourceId = videoSourceId;
        this.src = src;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomCoverModel)) {
            return false;
        }
        CustomCoverModel other = (CustomCoverModel) o;
        return videoSourceId == other.videoSourceId && Objects.equals(src, other.src);
    }

    @Override
    public int hashCode() {
        return Objects.hash(videoSourceId, src);
    }
}
