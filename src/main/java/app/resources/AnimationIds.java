package app.resources;

import com.elrelor.R;

/**
 * Resource ids that part B's code names through this holder.
 */
public final class AnimationIds {
    private AnimationIds() {
    }

    public static final int animCardEnter = R.anim.anim_card_enter;
}
