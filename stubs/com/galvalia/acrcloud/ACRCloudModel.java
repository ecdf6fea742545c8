package com.galvalia.acrcloud;

/**
 * Stand-in for the ACRCloud recognition result (the ACRCloud SDK and service are not part of this
 * build): one matched track with its external ids.
 */
public class ACRCloudModel {
    public String track;
    public String artist;
    public String ytVideoId;
    public String spotifyId;
    public String isrc;
    public long durationInMs;
    public long playOffsetInMs;

    public String getTrack() {
        return track;
    }

    public String getArtist() {
        return artist;
    }

    public String getYTVideoId() {
        return ytVideoId;
    }

    public String getSpotifyId() {
        return spotifyId;
    }
}
