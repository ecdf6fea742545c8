package floatwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the overlay windows and keeps them by tag, so that one window of a tag exists at a time.
 */
public final class WindowFactory {
    private static final Map<String, FloatWindow> windows = new HashMap<>();

    private final Context context;
    private String tag = "default";
    private View view;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int x;
    private int y;
    private boolean movable = true;
    private boolean desktopShow;

    private WindowFactory(Context context) {
        this.context = context;
    }

    public static WindowFactory with(Context context) {
        return new WindowFactory(context);
    }

    public static FloatWindow get(String tag) {
        return windows.get(tag);
    }

    /** Takes the window of the tag off the screen. */
    public static void destroy(String tag) {
        FloatWindow window = windows.remove(tag);
        if (window != null) {
            window.remove();
        }
    }

    public WindowFactory setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public WindowFactory setView(View view) {
        this.view = view;
        return this;
    }

    public WindowFactory setWidth(int width) {
        this.width = width;
        return this;
    }

    public WindowFactory setHeight(int height) {
        this.height = height;
        return this;
    }

    public WindowFactory setX(int x) {
        this.x = x;
        return this;
    }

    /** The y position as a ratio of the screen's width (type 0) or height (type 1). */
    public WindowFactory setY(int type, float ratio) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.y = (int) ((type == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
        return this;
    }

    public WindowFactory setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    /** Shown over other apps too, not only over this app's screens. */
    public WindowFactory setDesktopShow(boolean desktopShow) {
        this.desktopShow = desktopShow;
        return this;
    }

    public FloatWindow build() {
        destroy(tag);
        FloatWindow window = new FloatWindow(context, view, width, height, x, y, movable, desktopShow);
        windows.put(tag, window);
        return window;
    }
}
