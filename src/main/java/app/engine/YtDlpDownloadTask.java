package app.engine;

import android.content.Context;
import android.text.TextUtils;

import prefs.PreferenceStore;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

import config.RemoteConfig;

public class YtDlpDownloadTask extends InitTask {

    public YtDlpDownloadTask(Context context) {
        super(context);
    }

    @Override
    protected int getRuntime() {
        return TaskRuntime.home.getValue() | TaskRuntime.active.getValue() | TaskRuntime.config_updated.getValue();
    }

    /**
     * After clearing, needsUpdate is true whenever the current version is non-empty.
     */
    public static void clearStoredVersion() {
        PreferenceStore.putString("key_yt_dlp_version", "");
    }

    /**
     * Get the local hardcoded yt-dlp version constant.
     */
    public static String getYtDlpVersionConst() {
        return ActivityUtils.isArmDevice() ? EngineConfig.ytDlpVersionArm : EngineConfig.ytDlpVersion;
    }

    /**
     * Get the remote config key for the yt-dlp version.
     */
    private static String getYtDlpVersionKey() {
        return ActivityUtils.isArmDevice() ? "yt_dlp_version_arm" : "yt_dlp_version";
    }

    /**
     * Get the previously stored yt-dlp version from local preferences.
     */
    public static String getStoredVersion() {
        return PreferenceStore.getString("key_yt_dlp_version", "");
    }

    /**
     * Determine the current effective yt-dlp version.
     * Priority: config override > remote config > local constant.
     * If the local constant is newer than remote config, use the local constant
     * (prevents downgrading when remote config is stale).
     */
    public static String getCurrentVersion() {
        // The override applies only in debug mode.
        if (!TextUtils.isEmpty(EngineConfig.ytDlpVersionOverride) && ThreadUtils.isDebugMode(Framework.getContext())) {
            return EngineConfig.ytDlpVersionOverride;
        }
        String remote = RemoteConfig.getString(Framework.getContext(), getYtDlpVersionConst(), "linux_yt_dlp", getYtDlpVersionKey());
        int remoteNum = parseVersionCode(remote);
        int constNum = parseVersionCode(getYtDlpVersionConst());
        // For example, constant "20220308" and remote "20210101" returns the constant, while
        // remote "20230101" returns remote. If either value does not parse, remote is returned as
        // is, even when it is empty.
        if (remoteNum != -1 && constNum != -1 && constNum > remoteNum) {
            return getYtDlpVersionConst();
        }
        return remote;
    }

    /**
     * Parse the leading 8-digit number from a version string (e.g. "20260324_arm" -> 20260324).
     * Returns -1 if parsing fails.
     */
    private static int parseVersionCode(String version) {
        // Eight digits always fit in an int, since the maximum is 99,999,999. Anything shorter
        // than 8 characters, or not starting with 8 digits, gives -1.
        if (TextUtils.isEmpty(version) || version.length() < 8) return -1;
        try {
            return Integer.parseInt(version.substring(0, 8));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Check if yt-dlp binary needs to be downloaded/updated.
     * Returns true if OS is installed but engine is not, or if version has changed.
     */
    public static boolean needsUpdate() {
        // With the OS present but no engine, this forces an update whatever the versions say.
        if (LinuxEnvironment.isOsInstalled() && !LinuxEnvironment.isEngineInstalled()) {
            return true;
        }
        String current = getCurrentVersion();
        String stored = getStoredVersion();
        return !TextUtils.isEmpty(current) && !current.equals(stored);
    }

    /**
     * Trigger yt-dlp update/download.
     */
    public void downloadYtDlp(boolean force) {
        if (YtDlpUpdater.getInstance().isUpdating()) {
            return;
        }
        // force is false for automatic runs through downloadIfOutdated.
        YtDlpUpdater.getInstance().update(force);
    }

    /**
     * Download yt-dlp if it needs updating and OS is installed.
     */
    public void downloadIfOutdated() {
        // Skip if OS is not yet installed
        if (!LinuxEnvironment.isOsInstalled()) {
            return;
        }
        // Skip if not outdated
        if (!needsUpdate()) {
            return;
        }
        downloadYtDlp(false);
    }

    /**
     * Main check: download yt-dlp if outdated, respecting debug overrides.
     */
    public void checkAndDownload() {
        if (DebugFlags.isOverrideEnabled()) {
            // When overriding configuration, no automatic download
            return;
        }
        // Enable automatic download
        downloadIfOutdated();
    }

    @Override
    protected void run(TaskRuntime taskRuntime) {
        checkAndDownload();
    }

    @Override
    protected boolean acceptsRuntime(TaskRuntime taskRuntime) {
        // Accepts every runtime. The mask above lists home, active and config_updated.
        return true;
    }

    @Override
    public String getName() {
        return "DownloadYDLTask";
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }
}
