package com.galvalia.music.charts.ui;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder, grouped by type.
 */
public final class R2 {
    private R2() {
    }

    public static final class DrawableIds {
        public static final int ic_nav_back = R.drawable.ic_nav_back;
    }

    public static final class LayoutIds {
        public static final int activity_charts_country = R.layout.activity_charts_country;
        public static final int activity_charts_genre_list = R.layout.activity_charts_genre_list;
        public static final int activity_charts_genre_songs = R.layout.activity_charts_genre_songs;
        public static final int activity_charts_songs = R.layout.activity_charts_songs;
        public static final int activity_country_select = R.layout.activity_country_select;
        public static final int search_empty_view = R.layout.search_empty_view;
    }

    public static final class MenuIds {
        public static final int charts_songs_menu = R.menu.charts_songs_menu;
    }

    public static final class StringIds {
        public static final int charts_country_title = R.string.charts_country_title;
        public static final int charts_genre_title = R.string.charts_genre_title;
        public static final int charts_load_failed = R.string.charts_load_failed;
        public static final int en_name_local_name = R.string.en_name_local_name;
        public static final int search_no_result = R.string.search_no_result;
    }

    public static final class ViewIds {
        public static final int app_bar = R.id.app_bar;
        public static final int clear_button = R.id.clear_button;
        public static final int close_button = R.id.close_button;
        public static final int collapsing_toolbar = R.id.collapsing_toolbar;
        public static final int country_button = R.id.country_button;
        public static final int empty_text = R.id.empty_text;
        public static final int header_view = R.id.header_view;
        public static final int loading_view = R.id.loading_view;
        public static final int recycler_view = R.id.recycler_view;
        public static final int search_input = R.id.search_input;
        public static final int toolbar = R.id.toolbar;
    }
}
