package p3;

import com.elrelor.R;

public final class LayoutIds2 {
    private LayoutIds2() {
    }
    public static final int e = com.elrelor.R.layout.e;
    public static final int i = com.elrelor.R.layout.i;
    public static final int suggestionLayout = com.elrelor.R.layout.suggestion_layout;
    public static final int webSearchResultPanel = com.elrelor.R.layout.web_search_result_panel;
    public static final int ytItemLayout = com.elrelor.R.layout.yt_item_layout;
}
