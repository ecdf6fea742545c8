package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import java.io.Serializable;

public class YTComment implements Serializable {
    public String author;
    public String avatar;
    public String content;
    public String publishTime;
    public String likeCount;
    public String replyCount;

    public String getContent() {
        return TextUtils.isEmpty(content) ? "" : content;
    }

    public String getLikeCount() {
        return TextUtils.isEmpty(likeCount) ? "0" : likeCount;
    }

    public String getReplyCount() {
        return TextUtils.isEmpty(replyCount) ? "0" : replyCount;
    }
}
