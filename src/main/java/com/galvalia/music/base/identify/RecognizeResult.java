package com.galvalia.music.base.identify;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One song recognition match, whichever recogniser produced it.
 */
public class RecognizeResult implements Serializable {
    public String track;
    public String artist;
    public String subtitle;
    public String isrc;
    public String shazamID;
    public String appleMusicId;
    public String appleMusicUrl;
    public String spotifyId;
    public String ytVideoId;
    public String artWorkUrl;
    public long duration;
    public long startOffset;

    public String getQuery() {
        if (TextUtils.isEmpty(artist)) {
            return track;
        }
        return track + " " + artist;
    }
}
