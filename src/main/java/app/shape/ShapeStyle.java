/*
 * Shadow and clipping-shape operations for a view; the overloads without a color or mask rect
 * leave those choices to the implementation.
 */
package app.shape;

import android.graphics.Rect;

public interface ShapeStyle {

    void setElevationShadow(float elevation);

    void setElevationShadow(int color, float elevation);

    void setOvalRectShape();

    void setOvalRectShape(Rect maskRect);

    void setRoundRectShape(float radius);

    void setRoundRectShape(Rect maskRect, float radius);

    void clearShapeStyle();
}
