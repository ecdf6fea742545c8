package com.torlabex.whatsapp.lock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that empties over the given time and shows the seconds left in its middle. The listener
 * hears the remaining seconds, down to 0.
 */
public class CountDownProgressbar extends View {
    public interface CountdownProgressListener {
        void onProgress(int what, int progressTime);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private long timeMillis;
    private long remaining;
    private int progressColor = 0xFFFFFFFF;
    private int outLineColor;
    private int what;
    private CountdownProgressListener listener;
    private ValueAnimator animator;

    public CountDownProgressbar(Context context) {
        this(context, null);
    }

    public CountDownProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        this.remaining = timeMillis;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setCountdownProgressListener(int what, CountdownProgressListener listener) {
        this.what = what;
        this.listener = listener;
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(timeMillis, 0);
        animator.setDuration(timeMillis);
        animator.setInterpolator(new LinearInterpolator());
        final int[] lastSecond = {-1};
        animator.addUpdateListener(animation -> {
            remaining = (long) (float) (Float) animation.getAnimatedValue();
            int second = (int) ((remaining + 999) / 1000);
            if (second != lastSecond[0]) {
                lastSecond[0] = second;
                if (listener != null) {
                    listener.onProgress(what, second);
                }
            }
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 20f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        if (outLineColor != 0) {
            paint.setColor(outLineColor);
            canvas.drawOval(bounds, paint);
        }
        paint.setColor(progressColor);
        float sweep = timeMillis == 0 ? 0 : 360f * remaining / timeMillis;
        canvas.drawArc(bounds, -90, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText(String.valueOf((remaining + 999) / 1000), getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
