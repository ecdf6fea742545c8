package app.resources;

import com.elrelor.R;

public final class MenuIds {
    private MenuIds() {
    }
    public static final int menu_select_all = R.menu.menu_select_all;
}
