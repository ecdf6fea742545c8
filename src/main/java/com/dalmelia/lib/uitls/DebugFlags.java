/*
 * Holds process-wide static debug switches. Two of them are read once from the application context
 * when the class initializes: whether the manifest marks the app debuggable, and a debug-mode
 * flag. isLoggable combines the forced switch, which setForced changes, with the override switch.
 */
package com.dalmelia.lib.uitls;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/***
 * 调试标签
 * */
public abstract class DebugFlags {

    private static boolean forced = false;
    private static boolean overrideEnabled = false;
    public static boolean logEnabled = false;
    /**
     * Computed once at class load, so it never reflects later changes.
     */
    public static boolean debuggable = isDebuggable(ThreadUtils.getContext());
    public static boolean forceDebug = false;
    private static boolean verbose = true;
    private static boolean debugBuild = ThreadUtils.isDebugMode(ThreadUtils.getContext());

    private static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }

    /**
     * 控制是否允许生成日志信息
     */
    public static boolean isLoggable() {
        // True if either switch is on; both start false, so logging stays off until
        // setForced(true) is called.
        return (forced || isOverrideEnabled());
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public static boolean isOverrideEnabled() {
        return overrideEnabled;
    }

    public static void setForced(boolean isForced) {
        forced = isForced;
    }

}
