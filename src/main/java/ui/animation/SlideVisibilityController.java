/*
 * Slides a view inside a CoordinatorLayout out of sight and back by animating its Y over 300 ms;
 * targetState chooses the direction. With TARGET_SLIDE_UP, hide moves the view above the parent's
 * top edge and show moves it to y = 0. With TARGET_SLIDE_DOWN, hide pushes it below its starting
 * position and show returns it to the Y captured at construction. state becomes 0 when a hide
 * starts and 1 when a show starts.
 */
package ui.animation;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SlideVisibilityController implements VisibilityController {

    public View view;
    public int targetState = TARGET_SLIDE_UP;
    public float progress;
    public int state = 1;
    /**
     * Distinct codes compared with ==; any other targetState makes show and hide do nothing.
     */
    public static int TARGET_SLIDE_UP = 233;
    public static int TARGET_SLIDE_DOWN = 2333;
    private float originalY = 0;
    /**
     * Top plus bottom margin, added to the slide-down distance so the view also clears its
     * margins.
     */
    private float verticalMargins;

    private SlideVisibilityController(View view) {
        this.view = view;
        // Captured once, so every later slide uses the position the view had when this controller
        // was created.
        originalY = view.getY();
        // The cast needs CoordinatorLayout.LayoutParams; any other parent layout makes the
        // constructor throw ClassCastException.
        this.verticalMargins = ((CoordinatorLayout.LayoutParams)this.view.getLayoutParams()).topMargin
                + ((CoordinatorLayout.LayoutParams)this.view.getLayoutParams()).bottomMargin;
    }

    public static SlideVisibilityController create(View view) {
        return new SlideVisibilityController(view);
    }

    private void slideOutBottom() {
        // Example: originalY 800, height 120 and margins 8 + 16 give a target of 944.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), originalY + view.getHeight() + verticalMargins);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = 0;
    }

    private void slideOutTop() {
        // Ends at -height, so the view's bottom edge sits on the parent's top; a 56 px view goes
        // to -56.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), -view.getHeight());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = 0;
    }

    private void slideBackToOrigin() {
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), originalY);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = 1;
    }

    private void slideToTop() {
        // Goes to 0, not originalY, so a view that started lower ends at the parent's top after a
        // slide-up show.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = 1;
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void setTargetState(int state) {
        this.targetState = state;
    }

    @Override
    public void hide() {
        // With an unknown targetState nothing animates and state keeps its previous value.
        if (targetState == TARGET_SLIDE_UP) {
            slideOutTop();
        } else if (targetState == TARGET_SLIDE_DOWN) {
            slideOutBottom();
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void show() {
        if (targetState == TARGET_SLIDE_UP) {
            slideToTop();
        } else if (targetState == TARGET_SLIDE_DOWN) {
            slideBackToOrigin();
        }
    }
}
