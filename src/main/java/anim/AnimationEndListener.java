package anim;

import android.view.animation.Animation;

/**
 * A view-animation listener whose callbacks do nothing; subclasses override the ones they need,
 * usually onAnimationEnd.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
