package com.torlabex.download.engine.parse.ins.model;

import java.io.Serializable;

/** One size of an image: its URL and dimensions. */
public class Cropped_image_version implements Serializable {
    private int width;
    private int height;
    private String url;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }
}
