package app.shape;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewShapeStyle implements ShapeStyle {

    private View view;

    @Override
    public void setElevationShadow(float elevation) {
        setElevationShadow(Color.BLACK, elevation);
    }

    @Override
    public void setOvalRectShape() {
        setOvalRectShape(null);
    }

    @Override
    public void setRoundRectShape(float radius) {
        setRoundRectShape(null, radius);
    }

    @Override
    public void setElevationShadow(int color, float elevation) {
        // Elevation shadow follows the view outline, which by default comes from the background,
        // so the background is left as it is and only the shadow color is set where supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setOutlineAmbientShadowColor(color);
            view.setOutlineSpotShadowColor(color);
        }
        ViewCompat.setElevation(view, elevation);
        view.invalidate();
    }

    @Override
    public void setOvalRectShape(Rect maskRect) {
        // Clipping needs both the flag and a provider; a null maskRect makes the provider derive
        // the shape from the view.
        view.setClipToOutline(true);
        view.setOutlineProvider(new OvalOutlineProvider(maskRect));
    }

    @Override
    public void setRoundRectShape(Rect maskRect, float radius) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new RoundRectOutlineProvider(radius, maskRect));
    }

    public ViewShapeStyle(View view) {
        this.view = view;
    }

    @Override
    public void clearShapeStyle() {
        // Only clipping is turned off; the outline provider, background and elevation stay in
        // place.
        view.setClipToOutline(false);
    }
}
