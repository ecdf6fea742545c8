/*
 * Seek bar that paints the current A-B loop range as a thin band across its track and swaps its
 * thumb while both loop points are set. setABLoopPositions stores the two points and the total
 * length in milliseconds, picks the thumb and calls invalidate, and onDraw then maps the points
 * onto the padded track width.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.resources.ColorRes;
import app.resources.DrawableIds;

import com.dalmelia.lib.uitls.DensityUtils;

public class ABLoopSeekBar extends AppCompatSeekBar {

    private Paint abPaint;

    private int aPosition = 0;
    private int bPosition = 0;
    private int totalDuration = 0;

    private Drawable mOriginalThumb;

    public ABLoopSeekBar(Context context) {
        super(context);
        init();
    }

    public ABLoopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ABLoopSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        abPaint = new Paint();
        abPaint.setColor(getContext().getColor(ColorRes.abLoopColor));
        abPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn unless 0 <= A < B and the total is positive, which also rules out
        // dividing by zero.
        if (aPosition < 0 || bPosition <= aPosition || totalDuration <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Positions map linearly onto the padded track. With a view width of 440 and 20px padding
        // on each side the track is 400 wide; for A=30000, B=60000 and total=120000, startX = 20 +
        // 0.25*400 = 120 and endX = 20 + 0.5*400 = 220.
        float startX = getPaddingLeft() + (float) aPosition / totalDuration * width;
        float endX = getPaddingLeft() + (float) bPosition / totalDuration * width;

        // The band reaches 1dp above and 1dp below the vertical centre.
        float top = getHeight() / 2f - DensityUtils.dp2px(getContext(), 1);
        float bottom = getHeight() / 2f + DensityUtils.dp2px(getContext(), 1);
        canvas.drawRect(startX, top, endX, bottom, abPaint);
    }

    public void setABLoopPositions(int aMs, int bMs, int total) {
        this.aPosition = aMs;
        this.bPosition = bMs;
        this.totalDuration = total;
        // The thumb swap needs both points to be strictly positive, while drawing accepts A at 0.
        if (aPosition > 0 && bPosition > 0) {
            // The original thumb is saved only once, so later calls cannot overwrite it with the
            // loop thumb, and it can be restored when either point drops to 0 or below.
            if (mOriginalThumb == null) {
                mOriginalThumb = getThumb();
            }
            setThumb(getContext().getDrawable(DrawableIds.abLoopThumb));
        } else {
            if (mOriginalThumb != null) {
                setThumb(mOriginalThumb);
            }
        }
        invalidate();
    }
}
