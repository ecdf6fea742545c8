package app.shadow;

import androidx.core.graphics.ColorUtils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * Draws gradient shadows for arcs and rects.
 */
public class ShadowDrawer {

    /**
     * These arrays are static, so every instance shares them. Each draw call rewrites them just
     * before it builds its shader.
     */
    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = new float[]{0f, 0f, 0.5f, 1f};
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[]{0f, 0.5f, 1f};

    private final Paint shadowPaint;

    private final Paint clipPaint;

    private final Paint cornerPaint;

    private final Paint edgePaint;

    private final Path arcPath = new Path();

    private int strongColor;

    private int mediumColor;

    private int weakColor;

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int shadowColor) {
        shadowPaint = new Paint();
        setShadowColor(shadowColor);

        clipPaint = new Paint();
        clipPaint.setColor(Color.TRANSPARENT);

        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);

        edgePaint = new Paint(cornerPaint);
    }

    /**
     * Draws an arc (whether stroke or filled) to the canvas.
     *
     * @param canvas The canvas to draw to
     * @param matrix The matrix to apply
     * @param arcRect The drawing rect
     * @param shadowWidth The width of the shadow to draw
     * @param startAngle The starting angle of the arc
     * @param sweepAngle The arc's sweep
     */
    public void drawShadowArc(Canvas canvas, Matrix matrix, RectF arcRect, int shadowWidth, float startAngle, float sweepAngle) {
        // A negative sweep draws an inner shadow: strongest at the outer edge, fading toward the
        // centre. Otherwise the shadow falls outside the arc.
        boolean drawInnerShadow = sweepAngle < 0;
        Path shadowPath = arcPath;
        if (drawInnerShadow) {
            radialColors[0] = 0;
            radialColors[1] = weakColor;
            radialColors[2] = mediumColor;
            radialColors[3] = strongColor;
        } else {
            // Pie wedge of the arc itself. It is clipped out below so that only the area outside
            // it gets shadow.
            shadowPath.rewind();
            shadowPath.moveTo(arcRect.centerX(), arcRect.centerY());
            shadowPath.arcTo(arcRect, startAngle, sweepAngle);
            shadowPath.close();

            // Grows the caller's rect outward by shadowWidth on every side. The passed rect is
            // changed.
            arcRect.inset(-shadowWidth, -shadowWidth);

            radialColors[0] = 0;
            radialColors[1] = strongColor;
            radialColors[2] = mediumColor;
            radialColors[3] = weakColor;
        }

        float arcRadius = arcRect.width() / 2f;
        // A zero-size rect would divide by zero in the stop calculation.
        if (arcRadius <= 0) {
            return;
        }
        // Places the fade in the outer shadowWidth band. For example, width 100 and shadowWidth 10
        // become width 120 and radius 60. Then stop0 = 1 - 10/60 ≈ 0.833 and the middle stop ≈
        // 0.917.
        float stop0 = 1f - ((float) shadowWidth / arcRadius);
        radialStops[1] = stop0;
        radialStops[2] = (1f - stop0) / 2f + stop0;

        RadialGradient shader = new RadialGradient(
                arcRect.centerX(),
                arcRect.centerY(),
                arcRadius,
                radialColors,
                radialStops,
                Shader.TileMode.CLAMP
        );
        cornerPaint.setShader(shader);

        canvas.save();
        canvas.concat(matrix);
        // The gradient radius comes from the width, so a vertical scale by height/width stretches
        // the circle to the rect's aspect.
        canvas.scale(1f, arcRect.height() / arcRect.width());

        if (!drawInnerShadow) {
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawPath(shadowPath, clipPaint);
        }

        canvas.drawArc(arcRect, startAngle, sweepAngle, true, cornerPaint);

        canvas.restore();
    }

    /**
     * Draws a rect (whether stroke or filled) to the canvas.
     *
     * @param canvas The canvas to draw to
     * @param matrix The matrix to apply
     * @param rect The drawing rect
     * @param shadowWidth The width of the shadow to draw
     */
    public void drawShadowRect(Canvas canvas, Matrix matrix, RectF rect, int shadowWidth) {
        // Net effect: the top moves up by shadowWidth and the bottom stays put. For example, top
        // 40 and bottom 60 with width 10 become top 30 and bottom 60. The caller's rect is
        // changed.
        rect.bottom += shadowWidth;
        rect.offset(0, -shadowWidth);

        linearColors[0] = weakColor;
        linearColors[1] = mediumColor;
        linearColors[2] = strongColor;

        // Vertical gradient from weak at the top to strong at the bottom.
        LinearGradient shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        edgePaint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, edgePaint);
        canvas.restore();
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    /**
     * Derives the three gradient colours from one base colour with alpha arguments 68, 20 and 0.
     * The plain shadow paint uses the strongest.
     */
    public void setShadowColor(int color) {
        strongColor = ColorUtils.setAlphaComponent(color, 68);
        mediumColor = ColorUtils.setAlphaComponent(color, 20);
        weakColor = ColorUtils.setAlphaComponent(color, 0);

        shadowPaint.setColor(strongColor);
    }
}
