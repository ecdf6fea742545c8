package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** One group of the search filter (upload date, type, duration, sort by). */
public class YTSearchGroupFilter implements Serializable {
    public String name;
    public boolean isSortByItem;
    public List<YTSearchFilterItem> items;

    public static class YTSearchFilterItem implements Serializable {
        public String name;
        public String params;
        public boolean isSelected;
        public boolean isDisabled;
    }
}
