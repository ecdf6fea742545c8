package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** One shelf of a category page. */
public class YTMCategoryDataGroup implements Serializable {
    public String title;
    public YTMItem.YTMItemType itemType;
    public List<YTMItem> items;
    public YTMoreAction moreAction;
}
