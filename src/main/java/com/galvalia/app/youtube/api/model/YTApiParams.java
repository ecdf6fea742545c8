package com.galvalia.app.youtube.api.model;

import java.io.Serializable;

/** The video search's settings: the filter params chosen in the filter dialog. */
public class YTApiParams implements Serializable {
    private static final YTApiParams sInstance = new YTApiParams();

    public String searchParams;

    public static YTApiParams get() {
        return sInstance;
    }

    public String getSearchParams() {
        return searchParams;
    }
}
