package res;

import com.elrelor.R;

public final class Menus {
    private Menus() {
    }
    public static final int userList = R.menu.user_list;
}
