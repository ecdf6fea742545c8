package L5;

import com.elrelor.R;

public final class LayoutIds {
    public static final int browserMenuView = com.elrelor.R.layout.browser_menu_view;
    public static final int browserTopBarView = com.elrelor.R.layout.browser_top_bar_view;
}
