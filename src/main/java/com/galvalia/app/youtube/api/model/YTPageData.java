package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** One page of a list and the continuation that requests the next. */
public class YTPageData<T> implements Serializable {
    public List<T> data;
    public PageInfo nextPageInfo;
    public HashMap<String, Object> extras;

    public boolean hasMore() {
        return nextPageInfo != null;
    }

    /** What a next-page request sends: the continuation token, or a browse id and its params. */
    public static class PageInfo implements Serializable {
        public String continuation;
        public String browseId;
        public String params;
    }
}
