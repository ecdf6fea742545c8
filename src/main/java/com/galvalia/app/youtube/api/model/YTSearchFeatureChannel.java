package com.galvalia.app.youtube.api.model;

import java.io.Serializable;

/** The channel card at the top of a search: the channel and three of its thumbnails. */
public class YTSearchFeatureChannel implements Serializable {
    public YTChannel ytChannel;
    public String description;
    public String leftImg;
    public String topRightImg;
    public String bottomRightImg;
}
