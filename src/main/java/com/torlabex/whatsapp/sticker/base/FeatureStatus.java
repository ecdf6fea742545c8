package com.torlabex.whatsapp.sticker.base;

import com.torlabex.whatsapp.sticker.util.ServerTimeSync;

import prefs.PreferenceStore;

/**
 * The feature switches a user has earned, saved with a backup and given back on restore through
 * FeatureSwitchUtils.applyFeatureStatus.
 */
public class FeatureStatus {
    public boolean isUpgradeUser;
    public boolean isYTSearchSupport;
    public boolean isYTMSearchSupport;
    public boolean isYTDownloadSupport;
    public boolean isYTMDownloadSupport;
    public long installServerTimestamp;

    /** The current state, read from the preferences that applyFeatureStatus writes. */
    public static FeatureStatus create() {
        FeatureStatus status = new FeatureStatus();
        status.isUpgradeUser = PreferenceStore.getBoolean("is_upgrade_user", false);
        status.isYTSearchSupport = PreferenceStore.getBoolean("feature_switch_manual_yt_search", false);
        status.isYTMSearchSupport = PreferenceStore.getBoolean("feature_switch_manual_ytm_search", false);
        status.isYTDownloadSupport = PreferenceStore.getBoolean("feature_switch_manual_ytv_download", false);
        status.isYTMDownloadSupport = PreferenceStore.getBoolean("feature_switch_manual_ytm_download", false);
        status.installServerTimestamp = ServerTimeSync.getInstallServerTime();
        return status;
    }
}
