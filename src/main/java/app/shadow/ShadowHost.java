/*
 * Declares how a host takes a shadow drawable and insets and reports whether it has one.
 */
package app.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowHost {

    void setShadowDrawable(Drawable drawable);

    void setShadowInsets(int left, int top, int right, int bottom);

    boolean hasShadow();
}
