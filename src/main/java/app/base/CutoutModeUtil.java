/*
 * Copies the given display-cutout mode into the window layout params, a field that exists from API
 * 28.
 */
package app.base;

import android.view.WindowManager;

/**
 * 刘海屏设置 - Android 9.0 API 28 以上
 */
public abstract class CutoutModeUtil {
    public static void applyCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
