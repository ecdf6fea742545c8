package com.galvalia.app.youtube.api.model;

import java.util.List;

/** A row of shorts in a video list; its title is the row's heading. */
public class YTReelGroup extends YTItem {
    public List<YTReelAnchor> reelAnchorList;
}
