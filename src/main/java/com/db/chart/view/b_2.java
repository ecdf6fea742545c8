package com.db.chart.view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class that draws chart's y-axis.
 */
public class b_2 extends AxisController {


    /**
     * Constructor.
     *
     * @param chart hosting {@link ChartView}
     */
    public b_2(ChartView chart) {
        super(chart);
    }

    /**
     * Constructor.
     *
     * @param chart hosting {@link ChartView}
     * @param attrs {@link TypedArray}
     */
    public b_2(ChartView chart, TypedArray attrs) {
        super(chart, attrs);
    }


    @Override
    protected void c() {
        // Half of style.b is moved left, so the line drawn at p sits left of the inner area.
        p = a.getInnerChartLeft();
        if (o)
            p -= ((ChartView)a).style.b / 2f;
    }

    /**
     * Set labels position range.
     *
     * @param start starting position
     * @param end   ending position
     */
    @Override
    void e(float start, float end) {
        // Reversing in place makes label index 0 take the last position super.e produced, so
        // labels pair with positions in the opposite order.
        super.e(start, end);

        //Positions run from bottom to top
        Collections.reverse(e);
    }


    @Override
    protected void g() {
        f = p;
        // Inside labels start right of the axis and outside labels end left of it. This matches
        // the LEFT and RIGHT alignment chosen in q().
        if (h == LabelPosition.INSIDE) {
            f += b;
            if (o)
                f += ((ChartView)a).style.b / 2f;
        } else if (h == LabelPosition.OUTSIDE) {
            f -= b;
            if (o)
                f -= ((ChartView)a).style.b / 2f;
        }
    }


    @Override
    void h() {
        super.h();

        //Fixed to chart height
        f(a.getInnerChartTop(), a.getChartBottom());
        // Uses the inner top and bottom, so s() must already have applied its bounds.
        e(a.getInnerChartTop(), a.getInnerChartBottom());
    }

    /**
     * Draws the axis line down to the x-axis and the labels.
     */
    protected void q(Canvas canvas) {
        if (o) {
            // The line runs down to the x-axis line. It is extended by half of the x-axis style.b
            // when that line is drawn, so the two strokes meet at the corner.
            float bottom = a.horController.p;
            if (a.horController.o)
                bottom += ((ChartView)a).style.b / 2f;

            canvas.drawLine(p, a.getChartTop(), p, bottom, ((ChartView)a).style.a);
        }

        if (h != LabelPosition.NONE) {
            ((ChartView)a).style.f.setTextAlign(h == LabelPosition.OUTSIDE ? Paint.Align.RIGHT : Paint.Align.LEFT);

            for (int i = 0; i < g; i++) {
                // Adding half the label's bound height moves the baseline down, centring the text
                // on its position.
                canvas.drawText((String) c.get(i), f,
                        (Float) e.get(i) + r((String) c.get(i)) / 2,
                        ((ChartView)a).style.f);
            }
        }
    }

    /**
     * Applies the inner chart bounds required by this axis.
     */
    void s() {
        a.setInnerChartLeft(u());
        // Only the left and bottom are set. The top and right keep whatever other code applied.
        a.setInnerChartBottom(t());
    }

    /**
     * Bottom bound of the inner chart.
     */
    public float t() {
        float inset;

        //Because we can chose where the labels are going to be placed, check margins according to them
        if (h != LabelPosition.NONE && r < k() / 2)
            inset = a.getChartBottom() - k() / 2;
        else
            inset = a.getChartBottom();

        return inset;
    }

    /**
     * Left bound of the inner chart, leaving room for the axis and the widest outside label.
     */
    public float u() {
        float inset = 0;

        // Half of style.b on each side of getChartLeft() adds the full style.b in total. With
        // style.b = 4, that adds 4.
        if (o)
            inset += ((ChartView)a).style.b / 2f;

        inset += a.getChartLeft();//Regarding chart has padding or not

        if (o)
            inset += ((ChartView)a).style.b / 2f;

        float labelWidth = 0;

        if (h == LabelPosition.OUTSIDE) {
            // The widest of all labels in c is used, not only the first g that q() draws.
            for (String label : (ArrayList<String>) c) {
                float currentLabelWidth = ((ChartView)a).style.f.measureText(label);

                if (currentLabelWidth > labelWidth)
                    labelWidth = currentLabelWidth;
            }
            inset += labelWidth + b;
        }

        return inset;
    }

    /**
     * Maps a value, or the label at the given index, to its y coordinate.
     */
    float v(int index, double value) {
        // Values grow upward from the x-axis p. Value l sits on it and d.get(1) sits n above.
        // d.get(1) must differ from l.
        float pos = t ?
                    (float) (a.horController.p - (value - l) * n
                            / ((Integer) d.get(1) - l))
                    : (Float) e.get(index);

        return pos;
    }


    private int r(String text) {
        // A new Rect is allocated on every call. The height is the tight ink bounds, not the
        // font's line height.
        Rect bounds = new Rect();
        ((ChartView)a).style.f.getTextBounds(text, 0, text.length(), bounds);

        return bounds.height();
    }
}
