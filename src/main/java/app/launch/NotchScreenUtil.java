/*
 * Uses reflection on a vendor utility class to ask whether the screen has a notch, and on a vendor
 * wrapper to add a window flag to layout params. Exceptions are logged and swallowed, so both
 * calls return normally on devices without those classes; hasNotch then reports false.
 */
package app.launch;

import android.content.Context;
import android.view.WindowManager;

import com.dalmelia.lib.logger.SLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 判断是否存在刘海并进行适配
 */
public abstract class NotchScreenUtil {

    public static boolean hasNotch(Context context) {
        boolean result = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // The class is loaded through the context's class loader rather than the caller's.
            Class notchSizeUtilClass = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtilClass.getMethod("hasNotchInScreen");
            result = (boolean) hasNotchInScreen.invoke(notchSizeUtilClass);
        } catch (Exception e) {
            SLogger.e("hasNotchInScreen ClassNotFoundException");
        } catch (Throwable e) {
            // ignore
        }
        return result;
    }

    /**
     * 设置刘海区域显示
     */
    public static void addNotchFlag(WindowManager.LayoutParams params) {
        // Null params are ignored without logging.
        if (params == null) return;
        try {
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor constructor = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // The flag is added through a wrapper built around the given params object, not on the
            // params directly.
            Object layoutParamsExObj = constructor.newInstance(params);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
        } catch (ClassNotFoundException e) {
            SLogger.e("hw add notch screen flag api error");
        } catch (NoSuchMethodException e) {
            SLogger.e("hw add notch screen flag api error");
        } catch (IllegalAccessException e) {
            SLogger.e("hw add notch screen flag api error");
        } catch (InstantiationException e) {
            SLogger.e("hw add notch screen flag api error");
        } catch (InvocationTargetException e) {
            SLogger.e("hw add notch screen flag api error");
        } catch (Exception e) {
            SLogger.e("other Exception");
        }
    }
}
