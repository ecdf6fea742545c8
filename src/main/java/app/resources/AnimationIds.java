package app.resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class AnimationIds {
    private AnimationIds() {
    }

    public static final int animCardEnter = R.anim.anim_card_enter;
}
