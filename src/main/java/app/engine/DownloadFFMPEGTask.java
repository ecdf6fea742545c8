package app.engine;

import android.content.Context;
import android.text.TextUtils;

import prefs.PreferenceStore;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.library.base.init.InitTask;

import config.RemoteConfig;

public class DownloadFFMPEGTask extends InitTask {

    public DownloadFFMPEGTask(Context context) {
        super(context);
    }

    /**
     * Get the local hardcoded FFmpeg version constant.
     */
    private static String getFfmpegVersionConst() {
        // Passed to RemoteConfig as the value used when the remote key is absent.
        return ActivityUtils.isArmDevice() ? EngineConfig.engineVersionArm : EngineConfig.engineVersion;
    }

    /**
     * Get the remote config file key for the FFmpeg version.
     */
    private static String getFfmpegVersionFileKey() {
        return ActivityUtils.isArmDevice() ? "ff_version_arm" : "ff_version";
    }

    /**
     * Get the previously stored FFmpeg version from local preferences.
     */
    private static String getStoredFfmpegVersion() {
        return PreferenceStore.getString("key_ff_version", "");
    }

    /**
     * Get the remote FFmpeg version from the remote config.
     */
    public static String getRemoteFfmpegVersion() {
        return RemoteConfig.getString(Framework.getContext(), getFfmpegVersionConst(), "linux_yt_dlp", getFfmpegVersionFileKey());
    }

    /**
     * Check if the stored version matches the remote version (local is up-to-date).
     */
    public static boolean isFfmpegUpToDate() {
        return !isFfmpegOutdated();
    }

    /**
     * Check if the remote version differs from the stored version (local is outdated).
     */
    private static boolean isFfmpegOutdated() {
        String remote = getRemoteFfmpegVersion();
        String local = getStoredFfmpegVersion();
        // An empty remote version never counts as outdated, so nothing downloads until remote
        // config provides one. An empty stored version, as on a first run, counts as outdated once
        // remote is set.
        return !TextUtils.isEmpty(remote) && !remote.equals(local);
    }

    @Override
    protected int getRuntime() {
        // acceptsRuntime below accepts only home and config_updated, not active.
        return TaskRuntime.home.getValue() | TaskRuntime.active.getValue() | TaskRuntime.config_updated.getValue();
    }

    /**
     * Trigger FFmpeg engine download if the stored version is outdated.
     * Waits up to 5 seconds for the remote config to be updated before loading.
     *
     * @param force passed on to the engine manager's download request
     */
    public void downloadFfmpeg(boolean force) {
        // Skip if FFmpeg version is up to date
        if (!isFfmpegOutdated()) {
            return;
        }
        // Skip if already downloading
        if (FfmpegEngineManager.getInstance().isDownloading()) {
            return;
        }

        // Wait for remote config to load (unless download is skipped)
        if (!EngineConfig.skipDownload) {
            long waitStart = System.currentTimeMillis();
            // Polls every 500 ms for about 5 seconds, then proceeds even if the config never
            // updated. An interrupt is swallowed and polling continues. This runs on a background
            // thread because runOnBackground returns true.
            while (System.currentTimeMillis() - waitStart < 5000 && !ActivityUtils.isConfigReady(context)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            SLogger.d("[FFMPEG]wait config updated spent time: " + (System.currentTimeMillis() - waitStart));
        }

        // Loads the primary archive, and force becomes the downloadable flag. A null callback is
        // replaced by an empty one inside load.
        FfmpegEngineManager.getInstance().load(false, force, null);
    }

    /**
     * Main entry point to trigger FFmpeg download when needed.
     */
    public void downloadIfNeeded() {
        if (DebugFlags.isOverrideEnabled()) {
            // When overriding configuration, no automatic download
            return;
        }
        // Enable automatic download
        downloadFfmpeg(false);
    }

    @Override
    protected void run(TaskRuntime taskRuntime) {
        downloadIfNeeded();
    }

    @Override
    protected boolean acceptsRuntime(TaskRuntime taskRuntime) {
        return taskRuntime == TaskRuntime.home || taskRuntime == TaskRuntime.config_updated;
    }

    @Override
    public String getName() {
        return "DownloadFFMPEGTask";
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
