package com.galvalia.music.base.share;

import java.io.Serializable;

/**
 * What a share page shares: its key (a video, playlist or artist id) and its type. The share link
 * carries both.
 */
public interface IShareDataProvider extends Serializable {
    String getShareKey();

    String getShareType();
}
