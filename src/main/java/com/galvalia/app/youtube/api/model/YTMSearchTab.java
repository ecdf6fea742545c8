package com.galvalia.app.youtube.api.model;

import java.io.Serializable;
import java.util.List;

/** One tab of a music search: its type, the params that request it, and the rows already read. */
public class YTMSearchTab implements Serializable {
    public YTMItem.YTMItemType searchType;
    public String searchParams;
    public List<YTMItem> content;
}
