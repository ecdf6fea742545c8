/*
 * Shows or hides a view by animating its scale on both axes to 1 or 0 over 300 ms. Each animation
 * starts from the view's current scaleX. state is 1 once a show has started and 0 once a hide has
 * started, set as the animation begins rather than when it ends. setProgress and setTargetState do
 * nothing here.
 */
package ui.animation;

import android.animation.ValueAnimator;
import android.view.View;

public class ScaleVisibilityController implements VisibilityController {
    public View view;
    /**
     * Starts at 1 because a wrapped view is taken to be visible.
     */
    public int state = 1;

    /**
     * Private so that instances come only from create.
     */
    private ScaleVisibilityController(View view) {
        this.view = view;
    }

    public static ScaleVisibilityController create(View view) {
        return new ScaleVisibilityController(view);
    }

    @Override
    public void setProgress(float progress) {
    }

    @Override
    public void setTargetState(int state) {
    }

    @Override
    public void hide() {
        // Starting from the current scaleX lets a hide begin partway through a show without a
        // jump; scaleY is set to the same value, so both axes end up equal.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.getScaleX(), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
        state = 0;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void show() {
        // Scales back to 1 from wherever the view is, for example 0.4 after an interrupted hide.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.getScaleX(), 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
        state = 1;
    }
}
