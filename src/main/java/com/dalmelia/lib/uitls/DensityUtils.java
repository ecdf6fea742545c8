package com.dalmelia.lib.uitls;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Unit conversion and sizing by screen width: grid cells take the screen width divided by the
 * number of cells across, and dialogs a share of it.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The columns of a grid that has the given count on a phone's width (360 dp): as many on a
     * narrower screen, proportionally more on a wider one (the grids' callers pass 2 or 3).
     */
    public static float getColumnCount(int columns) {
        Resources res = ThreadUtils.getContext().getResources();
        float screenDp = res.getDisplayMetrics().widthPixels / res.getDisplayMetrics().density;
        return Math.max(columns, columns * screenDp / 360f);
    }

    /** Makes the window the given share of the screen width. */
    public static void setWidthRatio(Window window, float ratio) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ThreadUtils.getScreenWidth(window.getContext()) * ratio);
        window.setAttributes(params);
    }

    public static void setDimAmount(Window window, float amount) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(amount);
    }

    /**
     * Sizes a grid cell's image: width is the screen width divided by cellsAcross, height is that
     * width times heightRatio.
     */
    public static void setAspectRatio(View view, float cellsAcross, float heightRatio) {
        if (view == null) {
            return;
        }
        int width = (int) (ThreadUtils.getScreenWidth(view.getContext()) / cellsAcross);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, (int) (width * heightRatio));
        } else {
            params.width = width;
            params.height = (int) (width * heightRatio);
        }
        view.setLayoutParams(params);
    }

    /**
     * Keeps a grid cell's text to the cell: its width becomes the screen width divided by
     * cellsAcross, so the text wraps or ends under its image.
     */
    public static void scaleTextSize(View view, float cellsAcross) {
        if (view == null) {
            return;
        }
        int width = (int) (ThreadUtils.getScreenWidth(view.getContext()) / cellsAcross);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
    }
}
