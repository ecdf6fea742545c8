package com.dalmelia.lib.widget.tooltipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tip bubble: its text on a rounded background, with an arrow on the top edge that points at the
 * view the tip is about, alignmentOffset pixels from the start.
 */
public class TooltipView extends TextView {
    private static final int BUBBLE_COLOR = 0xFF323232;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int arrowSize;
    private int alignmentOffset;

    public TooltipView(Context context) {
        this(context, null);
    }

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowSize = (int) (6 * getResources().getDisplayMetrics().density);
        arrowPaint.setColor(BUBBLE_COLOR);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(BUBBLE_COLOR);
        bubble.setCornerRadius(arrowSize);
        setBackground(new InsetDrawable(bubble, 0, arrowSize, 0, 0));
        setTextColor(Color.WHITE);
        setPadding(arrowSize * 2, arrowSize * 2, arrowSize * 2, arrowSize);
    }

    public void setAlignmentOffset(int offset) {
        this.alignmentOffset = offset;
        invalidate();
    }

    public int getAlignmentOffset() {
        return alignmentOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        arrow.reset();
        arrow.moveTo(alignmentOffset - arrowSize, arrowSize);
        arrow.lineTo(alignmentOffset, 0);
        arrow.lineTo(alignmentOffset + arrowSize, arrowSize);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}
