package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class AnimIds {
    private AnimIds() {
    }

    public static final int cardAnimation = R.anim.card_animation;
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int menu_show = R.anim.menu_show;
}
