package app.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * Android 8.0 上透明或浮动窗口的页面设置固定屏幕方向会崩溃; 这里检测并清除其屏幕方向
 */
final class OrientationBugFix {

  private OrientationBugFix() {
  }

  static boolean needsFix(Activity activity) {
    TypedArray attributes = activity.obtainStyledAttributes(new int[]{
        android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
    try {
      return attributes.getBoolean(0, false) || attributes.getBoolean(1, false);
    } finally {
      attributes.recycle();
    }
  }

  static void applyFix(Activity activity) {
    try {
      Field field = Activity.class.getDeclaredField("mActivityInfo");
      field.setAccessible(true);
      ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    } catch (Exception ignore) {
    }
  }
}
