package floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * One view shown over other apps (the overlay permission is the caller's check), placed at x/y and
 * dragged along by touch when movable.
 */
public class FloatWindow {
    private final Context context;
    private final View view;
    private final WindowManager.LayoutParams params;
    private final boolean movable;
    private boolean added;
    private boolean showing;

    FloatWindow(Context context, View view, int width, int height, int x, int y, boolean movable, boolean desktopShow) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.view = view;
        this.movable = movable;
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = width;
        params.height = height;
        params.x = x;
        params.y = y;
        if (movable) {
            view.setOnTouchListener(new DragListener());
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!added) {
            windowManager().addView(view, params);
            added = true;
        }
        view.setVisibility(View.VISIBLE);
        showing = true;
    }

    public void hide() {
        view.setVisibility(View.GONE);
        showing = false;
    }

    void remove() {
        if (added) {
            windowManager().removeView(view);
            added = false;
        }
        showing = false;
    }

    private class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragged;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    if (dragged || Math.abs(dx) + Math.abs(dy) > 10) {
                        dragged = true;
                        params.x = startX + dx;
                        params.y = startY + dy;
                        windowManager().updateViewLayout(view, params);
                    }
                    break;
                default:
                    break;
            }
            // A drag is not a click; a tap still reaches the view's click listener.
            return dragged;
        }
    }
}
