package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** A group of the moods and genres page. */
public class YTMCategory implements Serializable {
    public String title;
    public List<YTMCategoryItem> categoryItems;

    public static class YTMCategoryItem implements Serializable {
        public String name;
        public String browseId;
        public String params;
    }
}
