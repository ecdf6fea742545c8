package com.dalmelia.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A soft circle that swells and fades in a loop to draw the eye to a spot, while it is shown.
 */
public class BreatheView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private long interval = 1500;
    private float fraction;
    private float coreRadius;
    private float diffusMaxWidth = -1;
    private int coreColor = Color.TRANSPARENT;
    private int diffusColor = Color.WHITE;

    public BreatheView(Context context) {
        this(context, null);
    }

    public BreatheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The time of one breath in milliseconds. */
    public BreatheView setInterval(long interval) {
        this.interval = interval;
        if (animator != null) {
            onStop();
            start();
        }
        return this;
    }

    /** The radius in pixels of the steady dot in the middle. */
    public BreatheView setCoreRadius(float coreRadius) {
        this.coreRadius = coreRadius;
        return this;
    }

    /** How far in pixels the swelling circle reaches beyond the dot. */
    public BreatheView setDiffusMaxWidth(float diffusMaxWidth) {
        this.diffusMaxWidth = diffusMaxWidth;
        return this;
    }

    public BreatheView setDiffusColor(int diffusColor) {
        this.diffusColor = diffusColor;
        return this;
    }

    public BreatheView setCoreColor(int coreColor) {
        this.coreColor = coreColor;
        return this;
    }

    /** Starts the breathing once the view is shown. */
    public void onStart() {
        start();
        invalidate();
    }

    private void start() {
        if (animator != null || getVisibility() != VISIBLE || !isAttachedToWindow()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(interval);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops the breathing until the view is shown again. */
    public void onStop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        onStop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            start();
        } else {
            onStop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        float reach = diffusMaxWidth < 0 ? max - coreRadius : Math.min(diffusMaxWidth, max - coreRadius);
        paint.setColor(diffusColor);
        paint.setAlpha((int) (Color.alpha(diffusColor) * (1 - fraction)));
        canvas.drawCircle(cx, cy, coreRadius + reach * fraction, paint);
        paint.setColor(coreColor);
        canvas.drawCircle(cx, cy, coreRadius, paint);
    }
}
