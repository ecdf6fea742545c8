package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class AnimationIds {
    private AnimationIds() {
    }

    public static final int rotate = R.anim.rotate;
    public static final int rotateAnimation = R.anim.rotate_animation;
}
