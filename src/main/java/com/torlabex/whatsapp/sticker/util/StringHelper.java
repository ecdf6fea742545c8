package com.torlabex.whatsapp.sticker.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;

import com.dalmelia.lib.uitls.DeviceCheckUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import config.RemoteConfig;

/**
 * Names, packages and store pages of this app's companion apps and of the apps it works with.
 * Which companion package a guide offers comes from the server's config ("app_support").
 */
public final class StringHelper {
    private static final String STORE_PACKAGE = "com.android.vending";

    private StringHelper() {
    }

    /** The package of one of the maker's apps, e.g. "music" gives "com.music". */
    public static String buildPackageName(String appName) {
        return "com." + appName;
    }

    public static boolean isAppInstalled(Context context, String appName) {
        return ThreadUtils.isAppInstalled(context, buildPackageName(appName));
    }

    /** Whether the app name is one of the apps the promotions know. */
    public static boolean isAppAvailable(Context context, String appName) {
        return Arrays.asList(BaseConstants.PromotionApp.ALL).contains(appName);
    }

    public static Intent getLaunchIntent(Context context, String appName) {
        return context.getPackageManager().getLaunchIntentForPackage(buildPackageName(appName));
    }

    /**
     * The icon this app ships for one of the maker's apps, by its name or package ("imusic",
     * "com.imusic"): the drawable "ic_app_&lt;name&gt;"; 0 when it ships none.
     */
    public static int getAppIconRes(String name) {
        Context context = Framework.getContext();
        String app = String.valueOf(name).replaceFirst("^com\\.", "").replace('.', '_');
        return context.getResources().getIdentifier("ic_app_" + app, "drawable", context.getPackageName());
    }

    /** The installed app's label, else its package name. */
    public static String getTitleText(String packageName) {
        return ThreadUtils.getAppLabel(Framework.getContext(), packageName);
    }

    public static String getStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /** The companion app that the install guides offer; empty when the config names none. */
    public static String getConfiguredPackage(Context context) {
        return RemoteConfig.getString(context, "", "app_support", "companion_package");
    }

    /** The app store packages that can install the package, in order of preference. */
    public static String[] getCandidatePackages(Context context, String packageName) {
        return new String[]{STORE_PACKAGE};
    }

    /** The installed companion app is older than the version the config asks for. */
    public static boolean shouldUpdate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(getConfiguredPackage(context), 0);
            return info.getLongVersionCode() < RemoteConfig.getInt(context, 0, "app_support", "companion_min_version");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Another build of this app that handles downloads; empty when the config names none. */
    public static String getCustomPackage(Context context) {
        return RemoteConfig.getString(context, "", "app_support", "download_package");
    }

    /** The installed music apps whose playlists can be imported. */
    public static List<String> getInstalledSourceApps(Context context) {
        List<String> apps = new ArrayList<>();
        for (String pkg : new String[]{BaseConstants.Packages.SPOTIFY, BaseConstants.Packages.YT_MUSIC, "com.apple.android.music"}) {
            if (ThreadUtils.isAppInstalled(context, pkg)) {
                apps.add(pkg);
            }
        }
        return apps;
    }

    public static boolean isRestricted(Context context) {
        return ActivityUtils.isLimitedMode();
    }

    /**
     * The device's country (SIM, network, else locale) is one the config lists
     * ("app_support"/"restricted_regions", comma-separated).
     */
    public static boolean isRestrictedRegion(Context context) {
        String regions = RemoteConfig.getString(context, "", "app_support", "restricted_regions");
        return Arrays.asList(regions.toUpperCase(Locale.US).split(",")).contains(ActivityUtils.getCountryCode());
    }

    /** The device looks like an emulator or a test build. */
    public static boolean isRestrictedDevice(Context context) {
        return DeviceCheckUtils.isFlagged(context);
    }

    /** The neutral name for the browse tip, while the video features are hidden. */
    public static boolean useAlternativeName(Context context) {
        return Framework.getConfig().isFakeStatus();
    }

    public static boolean isSyncAvailable(Context context) {
        return Framework.getConfig().supportSyncMusic();
    }

    public static boolean canAddShortcut(Context context) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager != null && manager.getDynamicShortcuts().size() < manager.getMaxShortcutCountPerActivity();
    }
}
