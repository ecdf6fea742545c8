/*
 * Gets the ffmpeg engine archive onto disk and unpacks it. load() claims the shared downloading
 * flag, then uses an archive already at the requested path or at the other path, and only then
 * downloads through downloadEngine. A found or downloaded archive is passed to extractEngine only
 * when the OS is installed; otherwise it waits on disk for a later load. Successful extraction
 * stores the remote version under the preference key that DownloadFFMPEGTask compares against.
 * Every ending path must clear downloading, because while it stays true each later load returns at
 * once.
 */
package app.engine;

import android.text.TextUtils;

import prefs.PreferenceStore;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.ArchiveExtractor;
import com.torlabex.whatsapp.sticker.util.ServerTimeSync;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.linux.LinuxPaths;

import config.RemoteConfig;

import downloader.DownloadRequest;
import downloader.Downloader;

import resources.EnginePaths;
import resources.EngineStats;

import java.io.File;

class FfmpegEngineManager {

    /**
     * Replaced on every load call and never null after one. The download and extraction listeners
     * read this field when they fire, so they report to whichever callback the latest load call
     * set.
     */
    private EngineCallback callback;
    /**
     * True from the claim in load until one ending path: a gate refusal, an empty URL, a finished
     * download with no OS installed, an extraction result, or exhausted retries.
     */
    private boolean downloading = false;
    private static FfmpegEngineManager instance;
    /**
     * Set in onStart and used to time each attempt for EngineStats. It is reset to 0 on an empty
     * URL, and the error log there only fires when an earlier attempt had started.
     */
    private long downloadStartTime;
    /**
     * Counts failures in a row and is reset on success or on giving up. With MAX_RETRIES 3,
     * failures one to three see 0, 1 and 2 and schedule a retry; the fourth sees 3 and gives up,
     * so there are four attempts in all.
     */
    private int retries;
    static final int MAX_RETRIES = 3;

    private FfmpegEngineManager() {
    }

    /**
     * Marks the installed engine as current: isFfmpegOutdated stays false until the remote version
     * changes again.
     */
    static void resetVersion() {
        storeRemoteVersion();
    }

    /**
     * An empty stored version differs from any non-empty remote version, so the next check treats
     * the engine as outdated.
     */
    public static void clearVersion() {
        storeVersion("");
    }

    /**
     * Build the FFmpeg engine download URL.
     *
     * @param legacy selects the archive variant
     * @return the engine download URL
     */
    private static String getDownloadUrl(boolean legacy) {
        // The type code 2 is the same one this class passes to every EngineStats and EnginePaths
        // call.
        return EngineStats.getRemoteUrl(Framework.getContext(), 2, legacy);
    }

    /**
     * Get the expected MD5 checksum for the engine archive.
     */
    private static String getMd5() {
        // The key and the fallback value are both chosen by architecture. The remote config value
        // takes precedence over the hardcoded constant.
        String resKey = ActivityUtils.isArmDevice() ? "ff_arm_md5" : "ff_md5";
        String defaultMd5 = ActivityUtils.isArmDevice() ? EngineConfig.engineMd5Arm : EngineConfig.engineMd5;
        return RemoteConfig.getString(Framework.getContext(), defaultMd5, "linux_yt_dlp", resKey);
    }

    /**
     * Download the engine archive file (.7z or .zip) from the server.
     * Handles validation of conditions, download progress, and retry logic.
     */
    private void downloadEngine(boolean legacy, boolean forced) {
        // The three gates apply only on non-ARM builds. Each refusal clears downloading, because
        // load had already set it.
        if (!EngineConfig.isArm) {
            if ((Framework.getConfig().isReview() || Framework.getConfig().isFakeStatus())) {
                downloading = false;
                return;
            }

            // The local clock must be within 60 * 60 * 1000 = 3,600,000 ms, one hour, of server
            // time.
            if (!ServerTimeSync.isLocalTimeAccurate(60 * 60 * 1000L)) {
                downloading = false;
                return;
            }

            // Downloads stop here when the config disables automatic OS downloads.
            if (!Framework.getConfig().autoDownloadOs()) {
                downloading = false;
                return;
            }
        }


        String path = EnginePaths.getArchivePath(2, legacy);
        // The request carries the URL, the target archive path and the expected checksum.
        final DownloadRequest request = new DownloadRequest(getDownloadUrl(legacy), path, getMd5());
        // With no URL, the failure goes to onException and not to onFailed. When a network is
        // available, a preference flag is set that asks for the install-plugin prompt.
        if (TextUtils.isEmpty(request.url)) {
            String resType = EngineStats.getTypeLabel(2);
            callback.onException(new RuntimeException("cannot download res, resType: " + resType));
            if (downloadStartTime > 0) {
                SLogger.eu("cannot download engine file", "resType", resType);
            }

            downloadStartTime = 0;
            downloading = false;

            if (NetUtil.isNetworkAvailable(Framework.getContext())) {
                PreferenceStore.putBoolean("key_show_install_engine_plugin", true);
            }
            return;
        }

        EngineStats.recordDownloadUrl(2, request.url);
        request.debug = DebugFlags.isOverrideEnabled();
        request.force = forced;
        // Each attempt is reported back through this listener.
        Downloader.download(Framework.getContext(), request, new Downloader.Listener() {

            // This re-enters downloadEngine with the same arguments, so the gates and the URL are
            // checked again. The downloading flag stays true throughout.
            private void retryDownload(boolean legacy, boolean forced) {
                downloadEngine(legacy, forced);
            }

            @Override
            public void onSuccess(String path) {
                // An empty path counts as a failure and goes through the retry logic.
                if (TextUtils.isEmpty(path)) {
                    onException(new RuntimeException("cannot extract file from APK"));
                    return;
                }

                // 下载完成
                retries = 0;
                // onSuccess reports that the archive is on disk; onReady only comes after
                // extraction.
                callback.onSuccess(path);

                // Without an installed OS the archive stays at its path, and a later load finds it
                // and extracts it there.
                if (LinuxEnvironment.isOsInstalled()) {
                    extractEngine(path);
                } else {
                    downloading = false;
                }

                long spendTime = System.currentTimeMillis() - downloadStartTime;
                EngineStats.recordDownloadSuccess(2, request.url, spendTime);
            }

            @Override
            public void onStart() {
                downloadStartTime = System.currentTimeMillis();
            }

            @Override
            public void onException(Throwable throwable) {
                // The elapsed time is measured from the most recent onStart.
                long spendTime = System.currentTimeMillis() - downloadStartTime;
                EngineStats.recordDownloadFailure(2, request.url, spendTime, throwable);

                // Retries on the executor with the same arguments, up to MAX_RETRIES times in a row.
                // For non-ARM builds the gates in downloadEngine are checked again on each attempt.
                if (retries++ < MAX_RETRIES) {
                    TaskExecutor.execute(() -> retryDownload(legacy, forced));
                } else {
                    retries = 0;
                    downloading = false;
                    callback.onFailed("Download ffmpeg res error");
                }
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
    }

    /**
     * Creates the single instance lazily; every caller shares its state and flag.
     */
    public static FfmpegEngineManager getInstance() {
        if (instance == null) {
            synchronized (FfmpegEngineManager.class) {
                if (instance == null) {
                    instance = new FfmpegEngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Extract the downloaded engine archive to the engine installation directory.
     * On success, saves the version, marks engine as ready, and cleans up the archive.
     * On failure, falls back to a zip download if conditions allow.
     *
     * @param file absolute path of the engine archive file
     */
    private void extractEngine(final String file) {
        // Unpacks into the Linux install directory asynchronously; the result arrives in one of
        // the two methods below.
        ArchiveExtractor.extractAsync(file, LinuxPaths.installDir, new ArchiveExtractor.ExtractCallback() {
            @Override
            public void onSuccess() {
                SLogger.du("Extract ffmpeg res succeed");
                // The version is stored before onReady, so a listener that checks isFfmpegUpToDate
                // already sees true.
                resetVersion();
                callback.onReady();
                // With allowLegacy set, the archive is kept as a backup through EnginePaths;
                // otherwise it is deleted.
                if (EngineConfig.allowLegacy) {
                    EnginePaths.backupArchive(file, 2);
                } else {
                    FileUtils.deleteFile(file);
                }

                // The flag is cleared last, so no new load can start while cleanup is still
                // running.
                downloading = false;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                SLogger.eu("Extract ffmpeg res error", "error", message);

                // Try to re-download using an alternative format
                if (file.endsWith("7z") && (EngineConfig.allowFallback || !Framework.getConfig().isFakeStatus())) {
                    // Downloads the legacy archive variant without force. downloading stays true,
                    // and the new attempt brings its own retry and extraction cycle.
                    downloadEngine(true, false);
                    SLogger.wu("re-download engine file by Zip", "type", 2);
                } else {
                    // Any extraction failure of an archive that does not end in 7z, or that fails
                    // the flag check, ends the load with onFailed.
                    downloading = false;
                    callback.onFailed("Extract ffmpeg res error");
                }
            }
        });
    }

    private static void storeRemoteVersion() {
        storeVersion(DownloadFFMPEGTask.getRemoteFfmpegVersion());
    }

    private static void storeVersion(String version) {
        // This is the same key that DownloadFFMPEGTask reads as the stored version.
        PreferenceStore.putString("key_ff_version", version);
    }

    /**
     * Loads the ffmpeg engine: extracts an existing archive if present, otherwise downloads it.
     */
    public void load(boolean alternative, boolean downloadable, final EngineCallback callback) {
        // The callback is set before the busy check, so a call that returns early still redirects
        // the reports of the load that is already running.
        this.callback = callback == null
                ? new EngineCallback.EmptyEngineCallback()
                : callback;

        // The check and the set happen under one lock, so only one of several concurrent callers
        // gets past. Others return with downloading untouched.
        synchronized (LinuxInstaller.class) {
            if (downloading) {
                return;
            }

            downloading = true;
        }

        // alternative chooses which archive path is checked first and, later, which variant is
        // downloaded.
        String path = EnginePaths.getArchivePath(2, alternative);
        final File ffmpeg = new File(path);
        // An archive already on disk skips downloading entirely, whatever downloadable says.
        if (ffmpeg.exists()) {
            this.callback.onSuccess(path);
            if (LinuxEnvironment.isOsInstalled()) {
                extractEngine(path);
            } else {
                downloading = false;
            }

            return;
        }

        // Try the other archive location before downloading
        if (EngineConfig.preferDownload
                || EngineConfig.skipDownload
                || !ThreadUtils.isDebugMode(Framework.getContext())) {

            // The argument is true unless skipDownload is set or the environment uses the legacy
            // engine. With the defaults (preferDownload true, both false), this checks
            // getArchivePath(2, true); copyFromSuperior may still produce the file when it is
            // absent.
            String superiorPath = EnginePaths.getArchivePath(2, !(EngineConfig.skipDownload || EngineConfig.environment.usesLegacyEngine()));
            File superiorFile = new File(superiorPath);
            if (superiorFile.exists() || EnginePaths.copyFromSuperior(2, superiorPath)) {
                this.callback.onSuccess(superiorPath);
                if (LinuxEnvironment.isOsInstalled()) {
                    extractEngine(superiorPath);
                } else {
                    downloading = false;
                }
                return;
            }
        }

        // Legacy-engine environments never download; the default environment returns false here.
        if (EngineConfig.environment.usesLegacyEngine()) {
            downloading = false;
            return;
        }

        // downloadable becomes the request's force flag.
        downloadEngine(alternative, downloadable);
    }

    /**
     * Read without the lock; DownloadFFMPEGTask uses it to skip starting a second load.
     */
    public boolean isDownloading() {
        return downloading;
    }
}
