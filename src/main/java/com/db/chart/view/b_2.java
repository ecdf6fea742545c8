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
    protected void defineAxisPosition() {
        // Half of style.axisThickness is moved left, so the line drawn at axisPosition sits left of the inner area.
        axisPosition = chartView.getInnerChartLeft();
        if (hasAxis)
            axisPosition -= chartView.style.axisThickness / 2f;
    }

    /**
     * Set labels position range.
     *
     * @param start starting position
     * @param end   ending position
     */
    @Override
    void defineLabelsPosition(float start, float end) {
        // Reversing in place makes label index 0 take the last position super.defineLabelsPosition produced, so
        // labels pair with positions in the opposite order.
        super.defineLabelsPosition(start, end);

        //Positions run from bottom to top
        Collections.reverse(labelsPos);
    }


    @Override
    protected void defineStaticLabelsPosition() {
        labelsStaticPos = axisPosition;
        // Inside labels start right of the axis and outside labels end left of it. This matches
        // the LEFT and RIGHT alignment chosen in draw().
        if (labelsPositioning == LabelPosition.INSIDE) {
            labelsStaticPos += distLabelToAxis;
            if (hasAxis)
                labelsStaticPos += chartView.style.axisThickness / 2f;
        } else if (labelsPositioning == LabelPosition.OUTSIDE) {
            labelsStaticPos -= distLabelToAxis;
            if (hasAxis)
                labelsStaticPos -= chartView.style.axisThickness / 2f;
        }
    }


    @Override
    void dispose() {
        super.dispose();

        //Fixed to chart height
        defineMandatoryBorderSpacing(chartView.getInnerChartTop(), chartView.getChartBottom());
        // Uses the inner top and bottom, so measure() must already have applied its bounds.
        defineLabelsPosition(chartView.getInnerChartTop(), chartView.getInnerChartBottom());
    }

    /**
     * Draws the axis line down to the x-axis and the labels.
     */
    protected void draw(Canvas canvas) {
        if (hasAxis) {
            // The line runs down to the x-axis line. It is extended by half of the x-axis style.axisThickness
            // when that line is drawn, so the two strokes meet at the corner.
            float bottom = chartView.horController.axisPosition;
            if (chartView.horController.hasAxis)
                bottom += chartView.style.axisThickness / 2f;

            canvas.drawLine(axisPosition, chartView.getChartTop(), axisPosition, bottom, chartView.style.chartPaint);
        }

        if (labelsPositioning != LabelPosition.NONE) {
            chartView.style.labelsPaint.setTextAlign(labelsPositioning == LabelPosition.OUTSIDE ? Paint.Align.RIGHT : Paint.Align.LEFT);

            for (int i = 0; i < nLabels; i++) {
                // Adding half the label's bound height moves the baseline down, centring the text
                // on its position.
                canvas.drawText((String) labels.get(i), labelsStaticPos,
                        (Float) labelsPos.get(i) + getLabelHeight((String) labels.get(i)) / 2,
                        chartView.style.labelsPaint);
            }
        }
    }

    /**
     * Applies the inner chart bounds required by this axis.
     */
    void measure() {
        chartView.setInnerChartLeft(measureInnerChartLeft());
        // Only the left and bottom are set. The top and right keep whatever other code applied.
        chartView.setInnerChartBottom(measureInnerChartBottom());
    }

    /**
     * Bottom bound of the inner chart.
     */
    public float measureInnerChartBottom() {
        float inset;

        //Because we can chose where the labels are going to be placed, check margins according to them
        if (labelsPositioning != LabelPosition.NONE && borderSpacing < getLabelsMaxHeight() / 2)
            inset = chartView.getChartBottom() - getLabelsMaxHeight() / 2;
        else
            inset = chartView.getChartBottom();

        return inset;
    }

    /**
     * Left bound of the inner chart, leaving room for the axis and the widest outside label.
     */
    public float measureInnerChartLeft() {
        float inset = 0;

        // Half of style.axisThickness on each side of getChartLeft() adds the full style.axisThickness in total. With
        // style.axisThickness = 4, that adds 4.
        if (hasAxis)
            inset += chartView.style.axisThickness / 2f;

        inset += chartView.getChartLeft();//Regarding chart has padding or not

        if (hasAxis)
            inset += chartView.style.axisThickness / 2f;

        float labelWidth = 0;

        if (labelsPositioning == LabelPosition.OUTSIDE) {
            // The widest of all labels in labels is used, not only the first nLabels that draw() draws.
            for (String label : (ArrayList<String>) labels) {
                float currentLabelWidth = chartView.style.labelsPaint.measureText(label);

                if (currentLabelWidth > labelWidth)
                    labelWidth = currentLabelWidth;
            }
            inset += labelWidth + distLabelToAxis;
        }

        return inset;
    }

    /**
     * Maps a value, or the label at the given index, to its y coordinate.
     */
    float parsePos(int index, double value) {
        // Values grow upward from the x-axis axisPosition. Value minLabelValue sits on it and labelsValues.get(1) sits screenStep above.
        // labelsValues.get(1) must differ from minLabelValue.
        float pos = handleValues ?
                    (float) (chartView.horController.axisPosition - (value - minLabelValue) * screenStep
                            / ((Integer) labelsValues.get(1) - minLabelValue))
                    : (Float) labelsPos.get(index);

        return pos;
    }


    private int getLabelHeight(String text) {
        // A new Rect is allocated on every call. The height is the tight ink bounds, not the
        // font's line height.
        Rect bounds = new Rect();
        chartView.style.labelsPaint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.height();
    }
}
