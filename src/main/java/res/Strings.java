package res;

import com.elrelor.R;

public final class Strings {
    private Strings() {
    }
    public static final int helper_title = R.string.helper_title;
    public static final int ins_login_title = R.string.ins_login_title;
}
