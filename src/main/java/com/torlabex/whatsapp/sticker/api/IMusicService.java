package com.torlabex.whatsapp.sticker.api;

/**
 * The music module's hooks; registered as Framework.ServiceType.MUSIC and read through
 * Framework.getMusicService().
 */
public interface IMusicService {
    void onLyricItemClicked();

    void refreshCache();
}
