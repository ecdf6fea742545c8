package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import java.io.Serializable;

/** A short: the id the shorts viewer starts from. */
public class YTReelAnchor implements Serializable {
    public String videoId;
    public String title;
    public String artwork;
    public String viewCount;

    public boolean isValid() {
        return !TextUtils.isEmpty(videoId);
    }

    public String getViewCount() {
        return TextUtils.isEmpty(viewCount) ? "" : viewCount;
    }
}
