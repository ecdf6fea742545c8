package com.torlabex.whatsapp.sticker.api;

/**
 * YouTube lookups for media items; registered as Framework.ServiceType.YT and read through
 * Framework.getMediaService().
 * The item parameters take a com.torlabex.download.engine.db.MusicItemInfo.
 */
public interface IYTService {
    String getYTVideoIdFromSource(Object musicItemInfo, boolean video, boolean checkSource);

    String getCounterpartVideoId(String ytVideoId);

    boolean isYTMusicAvailable();
}
