package com.db.chart.view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Class that draws chart's x-axis.
 */
public class a_2 extends AxisController {


    /**
     * Constructor.
     *
     * @param chart hosting {@link ChartView}
     */
    public a_2(ChartView chart) {
        super(chart);
    }

    /**
     * Constructor.
     *
     * @param chart hosting {@link ChartView}
     * @param attrs {@link TypedArray}
     */
    public a_2(ChartView chart, TypedArray attrs) {
        super(chart, attrs);
    }


    /**
     * Computes the inner chart bottom, leaving room for the axis and outside labels.
     */
    private float s() {
        // The axis line and outside labels are both taken off the full chart bottom. The result is
        // the inner chart bottom that r() applies.
        float bottom = a.getChartBottom();

        // Only a drawn axis line takes space, and it takes the whole of style.b.
        if (o)
            bottom -= ((ChartView)a).style.b;
        if (h == LabelPosition.OUTSIDE)
            bottom -= k() + b;//showing the labels beyond the bottom

        return bottom;
    }


    @Override
    protected void c() {
        // The line is shifted down by half of style.b, so the line drawn at p in q() sits below
        // the inner bottom. With style.b = 4, p is 2 below it.
        p = a.getInnerChartBottom();
        if (o)
            p += ((ChartView)a).style.b / 2f;
    }

    @Override
    protected void g() {
        f = p;
        // f is the text baseline passed to drawText in q(). Subtracting the paint's descent keeps
        // inside labels' descenders above the axis.
        if (h == LabelPosition.INSIDE) {
            f -= b;
            f -= ((ChartView)a).style.f.descent();
            if (o)
                f -= ((ChartView)a).style.b / 2f;
        } else if (h == LabelPosition.OUTSIDE) {
            f += b;
            f += k() - ((ChartView)a).style.f.descent();
            if (o)
                f += ((ChartView)a).style.b / 2f;
        }
    }


    @Override
    void h() {
        super.h();

        //Fixed to width of the chart
        f(a.getInnerChartLeft(), a.getChartRight());
        // Reads the inner left and right, so r() must have applied them before this runs.
        e(a.getInnerChartLeft(), a.getInnerChartRight());
    }

    /**
     * Draws the axis line and its labels.
     */
    protected void q(Canvas canvas) {
        if (o) {
            // The line's y is always p, so c() must have run before drawing.
            canvas.drawLine(a.getInnerChartLeft(), p,
                    a.getInnerChartRight(), p, ((ChartView)a).style.a);
        }

        if (h != LabelPosition.NONE) {
            ((ChartView)a).style.f.setTextAlign(Paint.Align.CENTER);

            // c and e must each hold at least g entries.
            for (int i = 0; i < g; i++) {
                canvas.drawText((String) c.get(i), (Float) e.get(i),
                        f, ((ChartView)a).style.f);
            }
        }
    }

    /**
     * Applies the inner chart bounds required by this axis.
     */
    void r() {
        a.setInnerChartLeft(t());
        a.setInnerChartRight(u());
        a.setInnerChartBottom(s());
    }

    /**
     * Left inset: half of the first label's width.
     */
    public float t() {
        float inset = 0;

        if (h != LabelPosition.NONE) {
            // Needs at least one label in c whenever labels are shown.
            float firstLabelSize = ((ChartView)a).style.f.measureText((String) c.get(0));
            // A centred first label reaches half its width left of its position. A 40-wide label
            // needs an inset of 20.
            inset = firstLabelSize / 2f;
        }

        return inset;
    }

    /**
     * Right bound, leaving room for the part of the last label that exceeds the paddings.
     */
    public float u() {
        float inset = 0;

        // Falls back to 0 when there are no labels. The value is ignored when h is NONE.
        float lastLabelSize = (g > 0) ? ((ChartView)a).style.f.measureText((String) c
                .get(g - 1)) : 0;

        if (h != LabelPosition.NONE) {
            // Only the part of half the last label beyond r + s is reserved. A 60-wide label with
            // r + s = 10 gives 30 - 10 = 20.
            inset = ((r + s) < (lastLabelSize / 2)) ? lastLabelSize / 2f
                    - (r + s) : 0;
        }

        return a.getChartRight() - inset;
    }

    /**
     * Maps a value, or the label at the given index, to its x coordinate.
     */
    float v(int index, double value) {
        // With t set, l maps to the inner left and d.get(1) maps to n further right. With l = 0,
        // d.get(1) = 100 and n = 500, a value of 20 lands 100 right of the inner left. d.get(1)
        // must differ from l. Otherwise the stored label position at index is used.
        float pos = t ?
                (float) (a.getInnerChartLeft() + (value - l) * n
                        / ((Integer) d.get(1) - l))
                : (Float) e.get(index);

        return pos;
    }
}
