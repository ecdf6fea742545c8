package p3;

import com.elrelor.R;

public final class ViewIds {
    private ViewIds() {
    }
    public static final int adContainer = com.elrelor.R.id.ad_container;
    public static final int avatarView = com.elrelor.R.id.avatar_view;
    public static final int b = com.elrelor.R.id.b;
    public static final int c = com.elrelor.R.id.c;
    public static final int containerView = com.elrelor.R.id.container_view;
    public static final int durationView = com.elrelor.R.id.duration_view;
    public static final int g = com.elrelor.R.id.g;
    public static final int iconView = com.elrelor.R.id.icon_view;
    public static final int k = com.elrelor.R.id.k;
    public static final int loadingView = com.elrelor.R.id.loading_view;
    public static final int p = com.elrelor.R.id.p;
    public static final int progressBar = com.elrelor.R.id.progress_bar;
    public static final int q = com.elrelor.R.id.q;
    public static final int r = com.elrelor.R.id.r;
    public static final int recyclerView = com.elrelor.R.id.recycler_view;
    public static final int subtitleView = com.elrelor.R.id.subtitle_view;
    public static final int tabLayout = com.elrelor.R.id.tab_layout;
    public static final int thumbnailView = com.elrelor.R.id.thumbnail_view;
    public static final int titleView = com.elrelor.R.id.title_view;
    public static final int trailingIconView = com.elrelor.R.id.trailing_icon_view;
    public static final int v = com.elrelor.R.id.v;
    public static final int viewPager = com.elrelor.R.id.view_pager;
    public static final int webView = com.elrelor.R.id.web_view;
    public static final int bannerContainer = com.elrelor.R.id.banner_container;
    public static final int emptyTextView = com.elrelor.R.id.empty_text_view;
}
