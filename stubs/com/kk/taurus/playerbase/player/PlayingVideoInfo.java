/*
 * Stand-in for the player library's description of the playing video stream (the fork of
 * PlayerBase that was only on JCenter).
 */
package com.kk.taurus.playerbase.player;

public class PlayingVideoInfo {
    public int width;
    public int height;
    public String codec;
    public int bitRate;
    public boolean isHdr;
    public boolean isDolby;
}
