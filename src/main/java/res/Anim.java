package res;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class Anim {
    private Anim() {
    }

    public static final int menuEnter = R.anim.menu_enter;
    public static final int menuExit = R.anim.menu_exit;
}
