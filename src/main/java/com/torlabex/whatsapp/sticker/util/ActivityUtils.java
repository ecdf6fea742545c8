package com.torlabex.whatsapp.sticker.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.UriPermission;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.galvalia.music.base.util.LocalMediaSyncHelper;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import config.RemoteConfig;
import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

/**
 * Activity and context helpers, with the small formatting and device checks that screens share.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    // ---- contexts ----

    /** The activity behind the context, else the activity on top, else the context itself. */
    public static Context resolveContext(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        Activity top = ActivityTracker.getInstance().getTopActivity();
        return top != null ? top : context;
    }

    /** A context with the app's theme, for views and dialogs made from the application context. */
    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, context.getApplicationInfo().theme);
    }

    public static boolean isTopActivity(Activity activity) {
        return ActivityTracker.getInstance().getTopActivity() == activity;
    }

    /** The top screen has lost focus to a dialog or another window, or there is none. */
    public static boolean isUiBusy() {
        Activity top = ActivityTracker.getInstance().getTopActivity();
        return top == null || !top.hasWindowFocus();
    }

    // ---- permissions and starts ----

    /**
     * Runs the action once the media permissions are granted, asking for them if needed. A grant
     * also syncs the library with the device media, which it could not read before; the sync
     * starts once the next screen has started, as the screen that the action opens may listen for
     * the sync's end from its onCreate on (a small library was synced before it listened).
     */
    public static void runWithPermission(Context context, Runnable action) {
        if (PermissionUtils.hasMediaPermission(context)) {
            action.run();
            return;
        }
        Context c = resolveContext(context);
        if (!(c instanceof Activity)) {
            return;
        }
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"}
                : new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The permission library takes its request on the main thread; savers call from workers.
        ThreadUtils.runOnUiThread(() -> PermissionUtils.requestPermissions((Activity) c, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                Framework.getApplication().registerActivityLifecycleCallbacks(new SyncAfterNextScreen());
                action.run();
            }
        }, permissions));
    }

    /** As runWithPermission, for the first start's storage permission screen. */
    public static void runWithStoragePermission(Context context, Runnable action) {
        runWithPermission(context, action);
    }

    /** Starts the library sync once the next screen has started (its onCreate done), then unregisters. */
    private static final class SyncAfterNextScreen implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            TaskExecutor.execute(() -> LocalMediaSyncHelper.syncMediaLibrary(Framework.getContext()));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Asks with a dialog first and starts the intent when the user agrees. */
    public static void showDialogThenStart(Activity activity, String title, String message, Intent intent) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ThreadUtils.startActivitySafely(activity, intent))
                .show();
    }

    public static void openFeedback(Context context) {
        Intent intent = new Intent(BaseConstants.getFeedbackAction());
        intent.setPackage(context.getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
    }

    public static void openFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ThreadUtils.startActivitySafely(context, intent);
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!ThreadUtils.startActivitySafely(context, intent)) {
            ThreadUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, ThreadUtils.getAppName(context) + " "
                + RemoteConfig.getShareLink(context, null, "app_support", "app_share"));
        ThreadUtils.startActivitySafely(context, Intent.createChooser(intent, ThreadUtils.getAppName(context)));
    }

    /** Opens the store's search for the app's name. */
    public static void openMoreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(ThreadUtils.getAppName(context))));
        ThreadUtils.startActivitySafely(context, intent);
    }

    /** A mail to the app's support, with the app and device in the subject. */
    public static Intent buildContactIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, ThreadUtils.getAppName(context) + " " + ThreadUtils.getAppVersion(context)
                + " (" + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ")");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isYouTubeInstalled(Context context) {
        return ThreadUtils.isAppInstalled(context, getYouTubePackage(context));
    }

    public static String getYouTubePackage(Context context) {
        return BaseConstants.Packages.YOUTUBE;
    }

    /** Clears all the app's data; the system ends the app afterwards. */
    public static void clearData(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.clearApplicationUserData();
        }
    }

    // ---- system bars ----

    public static void hideSystemUI(Activity activity) {
        WindowInsetsController controller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? activity.getWindow().getInsetsController() : null;
        if (controller != null) {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void showSystemUI(Activity activity) {
        WindowInsetsController controller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? activity.getWindow().getInsetsController() : null;
        if (controller != null) {
            controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    // ---- device ----

    public static boolean isArmDevice() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi.startsWith("arm");
    }

    public static String getCpuInfo() {
        return Build.HARDWARE + "/" + TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /** The SIM's or network's country, else the locale's, in upper case. */
    public static String getCountryCode() {
        Context context = Framework.getContext();
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(code) && tm != null) {
            code = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code == null ? "" : code.toUpperCase(Locale.US);
    }

    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }

    /** Whether the user has granted the app a tree of shared storage whose path holds the given dir. */
    public static boolean hasDirectoryAccess(Context context, String dir) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            String path = Uri.decode(permission.getUri().toString());
            if (permission.isReadPermission() && path.contains(dir)) {
                return true;
            }
        }
        return false;
    }

    // ---- config switches ----

    /** The server may limit the app's features for a user. */
    public static boolean isLimitedMode() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "app_support", "limited_mode");
    }

    /** Advanced mode: the full (not the fake-status) app. */
    public static boolean isAdvancedMode() {
        return !Framework.getConfig().isFakeStatus();
    }

    /** The build is one of the app's alternate flavours (never in this build). */
    public static boolean isAlternateBuild() {
        return false;
    }

    /** Whether the server's config has arrived since the app started. */
    public static boolean isConfigReady(Context context) {
        return RemoteConfig.isUpdated();
    }

    // ---- text and data ----

    /** "1234" gives "1.2K", "2500000" gives "2.5M"; text that is not a number is returned as is. */
    public static String formatCount(String count) {
        try {
            return formatCount(Long.parseLong(count.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return count;
        }
    }

    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000_000) {
            return trimZero(count / 1000.0) + "K";
        }
        if (count < 1000_000_000) {
            return trimZero(count / 1000_000.0) + "M";
        }
        return trimZero(count / 1000_000_000.0) + "B";
    }

    private static String trimZero(double value) {
        String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** A time as "5 minutes ago" and the like. */
    public static String formatTime(Context context, long timeMillis) {
        return String.valueOf(DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }

    /** A day's date in the user's format. */
    public static String formatDate(Context context, long timeMillis) {
        return DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /** Splits the list into consecutive parts of at most size items. */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    public static String appendParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /** A short code for this install, derived from the device id. */
    public static String getSecurityCode(Context context) {
        String hash = HashUtils.hash(ThreadUtils.getDeviceId(context) + context.getPackageName());
        return hash.length() > 8 ? hash.substring(0, 8) : hash;
    }

    public static String toShareParam(String securityCode) {
        return "code=" + Uri.encode(securityCode);
    }
}
