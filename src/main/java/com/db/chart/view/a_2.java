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
    private float measureInnerChartBottom() {
        // The axis line and outside labels are both taken off the full chart bottom. The result is
        // the inner chart bottom that measure() applies.
        float bottom = chartView.getChartBottom();

        // Only a drawn axis line takes space, and it takes the whole of style.axisThickness.
        if (hasAxis)
            bottom -= chartView.style.axisThickness;
        if (labelsPositioning == LabelPosition.OUTSIDE)
            bottom -= getLabelsMaxHeight() + distLabelToAxis;//showing the labels beyond the bottom

        return bottom;
    }


    @Override
    protected void defineAxisPosition() {
        // The line is shifted down by half of style.axisThickness, so the line drawn at axisPosition in draw() sits below
        // the inner bottom. With style.axisThickness = 4, axisPosition is 2 below it.
        axisPosition = chartView.getInnerChartBottom();
        if (hasAxis)
            axisPosition += chartView.style.axisThickness / 2f;
    }

    @Override
    protected void defineStaticLabelsPosition() {
        labelsStaticPos = axisPosition;
        // labelsStaticPos is the text baseline passed to drawText in draw(). Subtracting the paint's descent keeps
        // inside labels' descenders above the axis.
        if (labelsPositioning == LabelPosition.INSIDE) {
            labelsStaticPos -= distLabelToAxis;
            labelsStaticPos -= chartView.style.labelsPaint.descent();
            if (hasAxis)
                labelsStaticPos -= chartView.style.axisThickness / 2f;
        } else if (labelsPositioning == LabelPosition.OUTSIDE) {
            labelsStaticPos += distLabelToAxis;
            labelsStaticPos += getLabelsMaxHeight() - chartView.style.labelsPaint.descent();
            if (hasAxis)
                labelsStaticPos += chartView.style.axisThickness / 2f;
        }
    }


    @Override
    void dispose() {
        super.dispose();

        //Fixed to width of the chart
        defineMandatoryBorderSpacing(chartView.getInnerChartLeft(), chartView.getChartRight());
        // Reads the inner left and right, so measure() must have applied them before this runs.
        defineLabelsPosition(chartView.getInnerChartLeft(), chartView.getInnerChartRight());
    }

    /**
     * Draws the axis line and its labels.
     */
    protected void draw(Canvas canvas) {
        if (hasAxis) {
            // The line's y is always axisPosition, so defineAxisPosition() must have run before drawing.
            canvas.drawLine(chartView.getInnerChartLeft(), axisPosition,
                    chartView.getInnerChartRight(), axisPosition, chartView.style.chartPaint);
        }

        if (labelsPositioning != LabelPosition.NONE) {
            chartView.style.labelsPaint.setTextAlign(Paint.Align.CENTER);

            // labels and labelsPos must each hold at least nLabels entries.
            for (int i = 0; i < nLabels; i++) {
                canvas.drawText((String) labels.get(i), (Float) labelsPos.get(i),
                        labelsStaticPos, chartView.style.labelsPaint);
            }
        }
    }

    /**
     * Applies the inner chart bounds required by this axis.
     */
    void measure() {
        chartView.setInnerChartLeft(measureInnerChartLeft());
        chartView.setInnerChartRight(measureInnerChartRight());
        chartView.setInnerChartBottom(measureInnerChartBottom());
    }

    /**
     * Left inset: half of the first label's width.
     */
    public float measureInnerChartLeft() {
        float inset = 0;

        if (labelsPositioning != LabelPosition.NONE) {
            // Needs at least one label in labels whenever labels are shown.
            float firstLabelSize = chartView.style.labelsPaint.measureText((String) labels.get(0));
            // A centred first label reaches half its width left of its position. A 40-wide label
            // needs an inset of 20.
            inset = firstLabelSize / 2f;
        }

        return inset;
    }

    /**
     * Right bound, leaving room for the part of the last label that exceeds the paddings.
     */
    public float measureInnerChartRight() {
        float inset = 0;

        // Falls back to 0 when there are no labels. The value is ignored when labelsPositioning is NONE.
        float lastLabelSize = (nLabels > 0) ? chartView.style.labelsPaint.measureText((String) labels
                .get(nLabels - 1)) : 0;

        if (labelsPositioning != LabelPosition.NONE) {
            // Only the part of half the last label beyond borderSpacing + mandatoryBorderSpacing is reserved. A 60-wide label with
            // borderSpacing + mandatoryBorderSpacing = 10 gives 30 - 10 = 20.
            inset = ((borderSpacing + mandatoryBorderSpacing) < (lastLabelSize / 2)) ? lastLabelSize / 2f
                    - (borderSpacing + mandatoryBorderSpacing) : 0;
        }

        return chartView.getChartRight() - inset;
    }

    /**
     * Maps a value, or the label at the given index, to its x coordinate.
     */
    float parsePos(int index, double value) {
        // With handleValues set, minLabelValue maps to the inner left and labelsValues.get(1) maps to screenStep further right. With minLabelValue = 0,
        // labelsValues.get(1) = 100 and screenStep = 500, a value of 20 lands 100 right of the inner left. labelsValues.get(1)
        // must differ from minLabelValue. Otherwise the stored label position at index is used.
        float pos = handleValues ?
                (float) (chartView.getInnerChartLeft() + (value - minLabelValue) * screenStep
                        / ((Integer) labelsValues.get(1) - minLabelValue))
                : (Float) labelsPos.get(index);

        return pos;
    }
}
