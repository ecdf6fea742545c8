package com.galvalia.music.base.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Recognition button: a centre image with rings spreading out while listening. A click on it
 * calls the action listener.
 */
public class WaveView extends View {
    private static final int RING_COUNT = 3;

    public interface OnActionListener {
        void onAction();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap centerBitmap;
    private ValueAnimator animator;
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E7DFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCenterBitmap(Bitmap bitmap) {
        centerBitmap = bitmap;
        invalidate();
    }

    public void setOnActionListener(OnActionListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onAction());
    }

    public void start() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float innerRadius = maxRadius / 2f;
        int alpha = paint.getAlpha();
        if (animator != null) {
            for (int i = 0; i < RING_COUNT; i++) {
                float progress = (phase + i / (float) RING_COUNT) % 1f;
                paint.setAlpha((int) (alpha * (1f - progress) * 0.6f));
                canvas.drawCircle(cx, cy, innerRadius + (maxRadius - innerRadius) * progress, paint);
            }
        }
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, innerRadius, paint);
        if (centerBitmap != null) {
            float half = innerRadius * 0.6f;
            canvas.drawBitmap(centerBitmap, null,
                    new android.graphics.RectF(cx - half, cy - half, cx + half, cy + half), null);
        }
    }
}
