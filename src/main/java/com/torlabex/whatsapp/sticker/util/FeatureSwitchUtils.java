package com.torlabex.whatsapp.sticker.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.FeatureStatus;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.RemoteConfig;
import prefs.PreferenceStore;

public abstract class FeatureSwitchUtils {

    // 白名单用户
    public static boolean isWhiteUser() {
        return PreferenceStore.getBoolean("key_white_user", false);
    }

    public static boolean isYtvDownloadEnabledByDefault() {
        return isYtvDownloadEnabled(false);
    }

    public static boolean isYtvDownloadEnabled(boolean defaultStatus) {
        if (isResourceDownloadBlocked()) {
            return false;
        }

        // 安装有APP的用户
        if (isPluginAutoEnabled() && isPairedAppReady()) {
            return true;
        }

        // 根据远程配置开启
        return isFeatureEnabled("ytv_download", defaultStatus)
                && isEligible();
    }

    protected static boolean isPairedAppReady() {
        return hasPairedAppInstalled();
    }

    public static boolean isYtPlayModeWhenFake(boolean defaultStatus) {
        if (Framework.getConfig().isFakeStatus() && ActivityUtils.isLimitedMode()) {
            return false;
        }
        return isFeatureEnabled("yt_play_mode_when_fake", defaultStatus)
                && !isResourceDownloadBlocked()
                && isEligible();
    }

    public static boolean isYtPluginEnabled() {
        return isFeatureEnabled("yt_plugin_enabled", !ActivityUtils.isLimitedMode())
                && isEligible();
    }

    /**
     * 不是本APP的插件即可
     */
    public static boolean hasOtherPluginInstalled(Context context) {
        try {
            List<String> pkgs = getPluginPackages();
            if (CollectionUtils.isEmpty(pkgs)) {
                return false;
            }
            for (String pkg : pkgs) {
                if (pkg.trim().equals(context.getPackageName())) {
                    continue;
                }
                if (ThreadUtils.isAppInstalled(context, pkg.trim())) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    private static boolean hasPairedAppInstalled() {
        if ("9999m".equals(ThreadUtils.getChannel(Framework.getContext()))) {
            return true;
        }

        return ThreadUtils.isAppInstalled(Framework.getContext(), BaseConstants.Packages.YOUTUBE)
                || ThreadUtils.isAppInstalled(Framework.getContext(), BaseConstants.Packages.YT_MUSIC);
    }

    private static Boolean cachedUserFlag;

    private static void initUserFlags() {
        cachedUserFlag = (!com.dalmelia.lib.uitls.UserCheckUtils.isVerified(Framework.getContext()) && isInstallRecent())
                || com.dalmelia.lib.uitls.DeviceCheckUtils.isFlagged(Framework.getContext());
        sendRemoteConfigUpdated();
    }

    public static void markNewUser() {
        setNewUser(true);
    }

    public static void setNewUser(boolean isNewUser) {
        PreferenceStore.putBoolean("is_new_user", isNewUser);
    }

    public static void enableSuperMode() {
        enableWhiteUser();
        PreferenceStore.putBoolean("key_super_mode", true);
    }

    // 升级用户
    public static void markUpgradeUser() {
        PreferenceStore.putBoolean("is_upgrade_user", true);
    }

    // 白名单用户
    public static void enableWhiteUser() {
        setWhiteUser(true);
    }

    public static void setWhiteUser(boolean isWhiteUser) {
        PreferenceStore.putBoolean("key_white_user", isWhiteUser);
    }

    // 新安装的用户
    private static boolean isInstallRecent() {
        long firstInstallTime = ThreadUtils.getFirstInstallTime();
        return firstInstallTime == 0
                ? true
                : System.currentTimeMillis() - firstInstallTime < 2 * 24 * 3600_000; // 小于两天
    }

    public static void sendRemoteConfigUpdated() {
        Intent intent = new Intent();
        intent.setAction("com.dalmelia.action.remote.config.updated");
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);
    }

    public static void applyFeatureStatus(FeatureStatus status) {
        if (status == null) {
            return;
        }
        if (status.isUpgradeUser) {
            markUpgradeUser();
            setNewUser(false);
        }

        if (status.isYTSearchSupport) {
            PreferenceStore.putBoolean("feature_switch_manual_yt_search", true);
        }
        if (status.isYTMSearchSupport) {
            PreferenceStore.putBoolean("feature_switch_manual_ytm_search", true);
        }

        if (status.isYTDownloadSupport) {
            PreferenceStore.putBoolean("feature_switch_manual_ytv_download", true);
        }

        if (status.isYTMDownloadSupport) {
            PreferenceStore.putBoolean("feature_switch_manual_ytm_download", true);
        }

        if (status.installServerTimestamp > 0) {
            ServerTimeSync.setInstallServerTime(status.installServerTimestamp);
            if (ThreadUtils.getFirstInstallTime() > status.installServerTimestamp) {
                ThreadUtils.setFirstInstallTime(ThreadUtils.getContext(), status.installServerTimestamp);
            }
        }
    }

    public static boolean isShowRealUi(boolean defaultStatus) {
        boolean enabled = isFeatureEnabled("show_real_ui", defaultStatus) && isEligible();
        return enabled && !isResourceDownloadBlocked();
    }

    public static boolean isAutoDownloadOs(boolean defaultStatus) {
        if (isResourceDownloadBlocked()) {
            return false;
        }
        return isFeatureEnabled("auto_download_os", defaultStatus);
    }

    public static boolean isMusicLibraryEnabled() {
        if (isMode2000m() && Framework.getConfig().isFakeStatus() && ActivityUtils.isLimitedMode()) {
            return false;
        }

        return isFeatureEnabled("music_library", false)
                && !isResourceDownloadBlocked()
                && isEligible();
    }

    public static boolean isYtSavePhoneEnabled() {
        return isYtSavePhoneEnabledBy(!isNewUser());
    }

    public static boolean isYtSavePhoneEnabledBy(boolean oldUserEnable) {
        // 下载资源是否屏蔽
        if (isResourceDownloadBlocked()) {
            return false;
        }

        // 白名单用户，则默认开启
        if (isWhiteUser()) {
            return true;
        }

        // 安装三方APP的用户
        if (hasRemovedAppInstalled(Framework.getContext())) {
            return true;
        }

        return isFeatureEnabled("yt_save_phone", oldUserEnable)
                && isEligible();
    }

    public static boolean isYtSearchEnabled(boolean defaultStatus) {
        if (isMode2000m() && Framework.getConfig().isFakeStatus() && ActivityUtils.isLimitedMode()) {
            return false;
        }

        return isFeatureEnabled("yt_search", defaultStatus)
                && !isResourceDownloadBlocked()
                && isEligible();
    }

    public static boolean isYtbAutoEnabled() {
        return isFeatureEnabled("ytb_auto_enable", true)
                && isPairedAppReady()
                && !isResourceDownloadBlocked()
                && isEligible();
    }

    public static void checkVersionUpgrade() {
        int lastVersionCode = PreferenceStore.getInt("key_last_version_code", 0);

        if (lastVersionCode > 0
                && ThreadUtils.getVersionCode(Framework.getContext()) > lastVersionCode) {
            // 升级用户
            markUpgradeUser();
        }

        long firstInstallTime = ThreadUtils.getFirstInstallTime();
        // 安装超过10分钟，版本没变化过，是老用户
        if (lastVersionCode == 0) {
            if (firstInstallTime != 0) {
                long installSpan = System.currentTimeMillis() - firstInstallTime;
                if (installSpan > 10 * 60_000) {
                    markUpgradeUser();
                }
            }
        }

        if (lastVersionCode == 0) {
            // 安装低于1分钟，是新用户
            if (firstInstallTime == 0 || System.currentTimeMillis() - firstInstallTime < 60_000) {
                markNewUser();
            }
        }
        PreferenceStore.putInt("key_last_version_code", ThreadUtils.getVersionCode(Framework.getContext()));
    }

    public static boolean isExitFakeWhenAds() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "guide_install", "exit_fake_when_ads");
    }

    public static boolean isExitFakeWhenGuide() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "guide_install", "exit_fake_when_guide");
    }

    public static boolean isExitFakeWhenInvite() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "guide_install", "exit_fake_when_invite");
    }

    public static boolean isExitFakeWhenShare() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "guide_install", "exit_fake_when_share");
    }


    private static int getDelayTime(String key) {
        int defaultHour = "admob".equals(key) ? 0 : 4;
        return RemoteConfig.getInt(Framework.getContext(), defaultHour, configNamespace, key, "delay_time");
    }

    private static final String configNamespace = com.dalmelia.library.base.update.UpdateConstants.CONFIG_GROUP;

    public static List<String> getPluginPackages() {
        String pkgs = RemoteConfig.getString(Framework.getContext(), ConfigDefaults.DEFAULT_PLUGINS, configNamespace, "plugin");
        if (TextUtils.isEmpty(pkgs)) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(pkgs.split(",")));
    }

    public static String getInstalledPluginPackage(Context context) {
        if (isResourceDownloadBlocked()) {
            return null;
        }

        List<String> pkgs = getRemovedApps();
        if (CollectionUtils.isEmpty(pkgs)) {
            return null;
        }
        for (String pkg : pkgs) {
            if (pkg.trim().equals(context.getPackageName())) {
                continue;
            }
            if (ThreadUtils.isAppInstalled(context, pkg.trim())) {
                return pkg.trim();
            }
        }
        return null;
    }

    // 线上要去除的插件
    public static List<String> getRemovedApps() {
        String pkgs = RemoteConfig.getString(Framework.getContext(), ConfigDefaults.DEFAULT_REMOVED_APPS, "app_update", "removed_apps");
        if (TextUtils.isEmpty(pkgs)) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(pkgs.split(",")));
    }

    public static boolean hasRemovedAppInstalled(Context context) {
        // 下载资源是否屏蔽
        if (isResourceDownloadBlocked()) {
            return false;
        }
        List<String> pkgs = getRemovedApps();
        if (CollectionUtils.isEmpty(pkgs)) {
            return false;
        }
        for (String pkg : pkgs) {
            if (pkg.trim().equals(context.getPackageName())) {
                continue;
            }

            if (ThreadUtils.isAppInstalled(context, pkg.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIgnoreUpgradeUser(boolean defaultStatus) {
        return RemoteConfig.getBoolean(Framework.getContext(), defaultStatus, configNamespace, "ignore_upgrade_user");
    }

    // 资源开启
    private static boolean isAutoDownloadResEnabled() {
        boolean testEnabled = PreferenceStore.getBoolean("feature_switch_auto_download_res", false);
        if (testEnabled) {
            return true;
        }

        return RemoteConfig.getBoolean(Framework.getContext(), !isMode2000m(), configNamespace, "auto_download_res", "normal_status");
    }

    public static boolean isUserFlagLoaded() {
        if (ThreadUtils.isExemptUser(Framework.getContext())) {
            return false;
        }

        if (cachedUserFlag != null) {
            return cachedUserFlag.booleanValue();
        } else {
            TaskExecutor.execute(() -> initUserFlags(), true);
            return false;
        }
    }

    public static boolean isEligible() {
        if ("9999m".equals(ThreadUtils.getChannel(Framework.getContext()))) {
            return true;
        }
        return !isUserFlagLoaded();
    }

    public static boolean isFeatureEnabled(String key, boolean defaultStatus) {
        // 强制关闭
        if (isForceClosed(key)) {
            return false;
        }

        // 白名单开启条件
        String whiteUserKey = "feature_switch_manual_" + key;
        if (PreferenceStore.getBoolean(key.startsWith("sex") ? "feature_switch_manual_sex" : whiteUserKey, false)) {
            return true;
        }

        // 测试开启条件
        String testUserKey = "feature_switch_" + key;
        if (PreferenceStore.getBoolean(testUserKey, false)) {
            return true;
        }

        // 远程配置
        if (RemoteConfig.getBoolean(Framework.getContext(), defaultStatus, configNamespace, key, "normal_status")) {
            // 判断时间偏移
            long delayTime = getDelayTime(key);
            long delayTimeMillis = delayTime * 3600 * 1000;
            if (delayTimeMillis != 0 && !ServerTimeSync.isLocalTimeAccurate(delayTimeMillis)) {
                return defaultStatus;
            }

            PreferenceStore.putBoolean(testUserKey, true);
            return true;
        } else {
            return defaultStatus;
        }
    }

    private static boolean isForceClosed(String key) {
        return RemoteConfig.getBoolean(Framework.getContext(), false, configNamespace, key, "force_close");
    }

    public static boolean isFromAds() {
        return PreferenceStore.getBoolean("key_from_ads", false);
    }

    public static boolean isMode2000m() {
        return ThreadUtils.getChannel(Framework.getContext()).equals("2000m");
    }

    public static boolean isNewUser() {
        return PreferenceStore.getBoolean("is_new_user", false);
    }

    public static boolean isPluginAutoEnabled() {
        return !ThreadUtils.isExemptUser(Framework.getContext())
                && isEligible()
                && !isResourceDownloadBlocked()
                && isYtPluginEnabled()
                && hasOtherPluginInstalled(Framework.getContext());
    }

    public static boolean isResourceDownloadBlocked() {
        return !isAutoDownloadResEnabled();
    }

    public static boolean isSafeModeActive() {
        if (Framework.getConfig().isFakeStatus() && ActivityUtils.isLimitedMode()) {
            return true;
        }

        return !(!isFeatureEnabled("safe_mode", false)
                && isEligible()
                && !isResourceDownloadBlocked());
    }

    public static boolean isInstallOtherAppEnabled() {
        if (Framework.getConfig().isFakeStatus() && ActivityUtils.isLimitedMode()) {
            return false;
        }
        return isFeatureEnabled("install_other_app", false)
                && !isResourceDownloadBlocked()
                && isEligible();
    }

    public static boolean isUpgradeUserDetected() {
        if (isIgnoreUpgradeUser(false)) {
            return true;
        }
        long firstInstallTime = ThreadUtils.getFirstInstallTime();
        // 安装超过2天，按记录的升级状态处理
        if (firstInstallTime != 0
                && Math.abs(System.currentTimeMillis() - firstInstallTime) >= 2 * 24 * 3600_000) {
            return PreferenceStore.getBoolean("is_upgrade_user", false);
        }
        return false;
    }

}
