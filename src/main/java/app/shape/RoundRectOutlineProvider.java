/*
 * Gives a view a rounded-rectangle outline with a fixed corner radius, using given bounds or the
 * view's visible size.
 */
package app.shape;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundRectOutlineProvider extends ViewOutlineProvider {

    private float radius;
    private Rect bounds;

    public RoundRectOutlineProvider(float radius, Rect bounds) {
        this.radius = radius;
        this.bounds = bounds;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Keeps only the visible size, placed at the origin: a visible rect (100,200)-(400,350)
        // gives (0,0)-(300,150).
        Rect defBounds = new Rect(0, 0, rect.right - rect.left, rect.bottom - rect.top);
        outline.setRoundRect(bounds != null ? bounds : defBounds, radius);
    }
}
