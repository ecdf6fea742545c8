/*
 * Gives a view an oval outline, from fixed bounds when they were supplied.
 */
package app.shape;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.util.RectUtils;

public class OvalOutlineProvider extends ViewOutlineProvider {

    private Rect bounds;

    public OvalOutlineProvider(Rect rect) {
        bounds = rect;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = bounds;
        // With no bounds, the view's global visible rect is squared by RectUtils.makeSquare,
        // worked out again on each outline request.
        if (rect == null) {
            Rect visibleRect = new Rect();
            view.getGlobalVisibleRect(visibleRect);
            rect = RectUtils.makeSquare(visibleRect);
        }
        outline.setOval(rect);
    }
}
