package com.dalmelia.lib.uitls;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalmelia.library.base.application.AppStatusMonitor;
import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

/**
 * Main-thread posting plus the app, device and context checks that the whole app shares.
 */
public final class ThreadUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final String PREFS = "thread_utils";
    private static final String KEY_FIRST_INSTALL_TIME = "first_install_time";
    private static final String KEY_LAST_PROMPT_TIME = "last_prompt_time";

    /** When the splash screen last handed over to the next screen, in this process. */
    public static long lastSplashTime;

    private ThreadUtils() {
    }

    public static Context getContext() {
        return Framework.getContext();
    }

    // ---- threads ----

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /** Always posts to the main thread, even from it. */
    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    // ---- contexts ----

    /** False for null and for a finishing or destroyed activity behind the context. */
    public static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return true;
        }
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof Application) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The app shows something to the user, and the context's activity (if any) is alive. */
    public static boolean isForeground(Context context) {
        return isActivityAlive(context) && AppStatusMonitor.getInstance().isAppForeground();
    }

    /** Whether this is the app's main process; a process whose name is unknown counts as main. */
    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return name == null || context.getPackageName().equals(name);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The side of a square cover that spans the screen's shorter side. */
    public static int getCoverSize(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isDarkTheme(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** A bottom sheet opens fully where the screen is too low for its peek height. */
    public static boolean shouldExpandSheet(Context context) {
        return isLandscape(context);
    }

    // ---- packages and intents ----

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The label of another installed app, or its package name when it is not installed. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: the guides' own names for the streaming site's two apps, else the
            // package name.
            if (BaseConstants.Packages.YOUTUBE.equals(packageName)) {
                return context.getString(R.string.app_name_primary);
            }
            return BaseConstants.Packages.YOUTUBE_ALT.equals(packageName) ? context.getString(R.string.app_name_secondary) : packageName;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The distribution channel from the manifest's meta-data "CHANNEL"; empty when none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get("CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Starts the activity, from a non-activity context in a new task; false when none can open it. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens another installed app at its launcher screen. */
    public static boolean openPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startActivitySafely(context, intent);
    }

    /** Starts the app again from its launcher screen in a fresh task. */
    public static void relaunchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivitySafely(context, intent);
        }
    }

    /** Shares this app's store page as text through the given app. */
    public static boolean shareToPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, getAppName(context)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        return startActivitySafely(context, intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- build and debug switches ----

    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Debug builds may use the md5 overrides in EngineConfig. */
    public static boolean isLocalOverrideValid(Context context) {
        return isDebugMode(context);
    }

    /** Debug builds are exempt from the user flags loaded from the config. */
    public static boolean isExemptUser(Context context) {
        return isDebugMode(context);
    }

    public static boolean isFeatureVisible(Context context) {
        return isDebugMode(context);
    }

    /** Release builds reset the debug-only switches at each start. */
    public static boolean shouldResetFlag(Context context) {
        return !isDebugMode(context);
    }

    /** The engine watches for installed packages in the main process. */
    public static boolean isInstallWatchEnabled(Context context) {
        return isMainProcess(context);
    }

    // ---- times ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The first install time, or the one set from a restored backup. */
    public static long getFirstInstallTime() {
        Context context = getContext();
        long saved = prefs(context).getLong(KEY_FIRST_INSTALL_TIME, 0);
        if (saved > 0) {
            return saved;
        }
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static void setFirstInstallTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_FIRST_INSTALL_TIME, time).apply();
    }

    public static long getLastSplashTime() {
        return lastSplashTime;
    }

    public static long getLastPromptTime() {
        return prefs(getContext()).getLong(KEY_LAST_PROMPT_TIME, 0);
    }
}
