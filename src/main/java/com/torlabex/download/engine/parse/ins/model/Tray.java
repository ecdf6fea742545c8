package com.torlabex.download.engine.parse.ins.model;

import java.io.Serializable;

/** A story tray entry: a user's current stories or one of their highlights. */
public class Tray implements Serializable {
    private String id;
    private String title;
    private long latest_reel_media;
    private User user;
    private Cover_media cover_media;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getLatest_reel_media() {
        return latest_reel_media;
    }

    public User getUser() {
        return user;
    }

    public Cover_media getCover_media() {
        return cover_media;
    }

    public static class Cover_media implements Serializable {
        private Cropped_image_version cropped_image_version;

        public Cropped_image_version getCropped_image_version() {
            return cropped_image_version;
        }
    }
}
