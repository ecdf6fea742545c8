/*
 * Stand-in for the player library's DataSource (the fork of PlayerBase that was only on JCenter):
 * what to play. A main uri, or a video and an audio track to merge; request headers; title,
 * subtitle and start position.
 */
package com.kk.taurus.playerbase.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class DataSource implements Serializable {

    /**
     * One stream: its uri (or local path), its MIME type when known, and whether it must be read
     * as a progressive file whatever its uri looks like.
     */
    public static class Track implements Serializable {
        public transient Uri uri;
        public String path;
        public String mimeType;
        public boolean forceProgressive;

        public Track() {
        }

        public Track(String path) {
            this.path = path;
            this.uri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        }

        /**
         * True for http(s) streams, which may need credentials.
         */
        public boolean isNetwork() {
            String scheme = uri == null ? null : uri.getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }
    }

    private Track data;
    private Track videoTrack;
    private Track audioTrack;
    private String title;
    private String subTitle;
    private String sid;
    private int startPos;
    private HashMap<String, String> extra;

    public DataSource() {
    }

    public DataSource(String data) {
        setData(data);
    }

    public Track getData() {
        if (data != null && data.uri == null && data.path != null) {
            data.uri = Uri.parse(data.path);
        }
        return data;
    }

    public void setData(String path) {
        this.data = TextUtils.isEmpty(path) ? null : new Track(path);
    }

    public void setData(Track track) {
        this.data = track;
    }

    public String getMainUrl() {
        return data == null ? null : data.path;
    }

    public Track getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(Track videoTrack) {
        this.videoTrack = videoTrack;
    }

    public Track getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(Track audioTrack) {
        this.audioTrack = audioTrack;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }
}
