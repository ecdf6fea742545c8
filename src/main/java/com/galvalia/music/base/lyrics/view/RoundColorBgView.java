/*
 * Draws a filled anti-aliased circle in a color that can be changed, inside a square whose side is
 * the smaller of the two measured sides.
 */
package com.galvalia.music.base.lyrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

public class RoundColorBgView extends View {
    /**
     * 32 dp in pixels, computed once from Framework's context; it is used for any side not given
     * an EXACTLY size.
     */
    private static final int DEFAULT_SIZE = DensityUtils.dp2px(Framework.getContext(), 32.0F);

    private Paint mPaint;
    private int color = 0xDDFFFFFF;
    private int mSize = 0;

    public RoundColorBgView(Context context) {
        this(context, null);
    }

    public RoundColorBgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(0);
        mPaint.setAntiAlias(true);
    }

    /**
     * Both AT_MOST and UNSPECIFIED return the 32 dp default, even when an AT_MOST limit is smaller
     * than that.
     */
    private int getMeasureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        int measuredSize;
        if (mode == MeasureSpec.EXACTLY) {
            measuredSize = size;
        } else {
            measuredSize = DEFAULT_SIZE;
        }
        return measuredSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is centered in the measured square. Integer division rounds down: a side of
        // 33 gives center 16 and radius 16.
        canvas.drawCircle(mSize / 2, mSize / 2, mSize / 2, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalSize = Math.min(getMeasureSize(widthMeasureSpec), getMeasureSize(heightMeasureSpec));
        mSize = finalSize;

        setMeasuredDimension(finalSize, finalSize);
    }

    /**
     * Updates the paint and invalidates, so the new color appears on the next draw.
     */
    public void setBgColor(int color) {
        this.color = color;
        mPaint.setColor(color);
        invalidate();
    }
}
