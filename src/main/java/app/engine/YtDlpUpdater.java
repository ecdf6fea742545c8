package app.engine;

import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.ArchiveExtractor;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.linux.LinuxPaths;

import config.RemoteConfig;
import prefs.PreferenceStore;
import downloader.DownloadRequest;
import downloader.Downloader;
import resources.EnginePaths;
import resources.EngineStats;

import java.io.File;

public class YtDlpUpdater {
    private static YtDlpUpdater instance = null;
    private boolean updating = false;

    private YtDlpUpdater() {
    }

    private static String getDownloadUrl(boolean forceZip) {
        return EngineStats.getRemoteUrl(Framework.getContext(), 3, forceZip);
    }

    private void downloadEngine(boolean forceZip) {
        DownloadRequest request = new DownloadRequest(
                getDownloadUrl(forceZip),
                getArchivePath(forceZip),
                getChecksum()
        );
        if (TextUtils.isEmpty(request.url)) {
            if (this.lastDownloadStart > 0) {
                SLogger.eu("cannot download engine file", "resType", EngineStats.getTypeLabel(3));
            }
            this.lastDownloadStart = 0;
            this.updating = false;
            return;
        }
        EngineStats.recordDownloadUrl(3, request.url);
        request.debug = DebugFlags.isOverrideEnabled();

        Downloader.download(Framework.getContext(), request, new Downloader.Listener() {
            @Override
            public void onSuccess(String path) {
                retries = 0;
                if (LinuxEnvironment.isOsInstalled()) {
                    extractArchive(path);
                } else {
                    updating = false;
                }

                long costTime = System.currentTimeMillis() - lastDownloadStart;
                EngineStats.recordDownloadSuccess(3, request.url, costTime);
            }

            @Override
            public void onStart() {
                lastDownloadStart = System.currentTimeMillis();
            }

            @Override
            public void onException(Throwable e) {
                long costTime = System.currentTimeMillis() - lastDownloadStart;
                EngineStats.recordDownloadFailure(3, request.url, costTime, e);

                if (retries++ < FfmpegEngineManager.MAX_RETRIES) {
                    TaskExecutor.execute(() -> retry(forceZip));
                } else {
                    retries = 0;
                    updating = false;
                }
            }

            private void retry(boolean forceZip) {
                downloadEngine(forceZip);
            }
        });
    }

    public static YtDlpUpdater getInstance() {
        if (instance == null) {
            synchronized (YtDlpUpdater.class) {
                if (instance == null) {
                    instance = new YtDlpUpdater();
                }
            }
        }
        return instance;
    }

    private String getArchivePath(boolean isZip) {
        File f = new File(Framework.getContext().getFilesDir(), "ydl." + (isZip ? "zip" : "7z"));
        return f.getAbsolutePath();
    }

    private String getChecksum() {
        if (!TextUtils.isEmpty(EngineConfig.ytDlpMd5Override)
                && ThreadUtils.isLocalOverrideValid(Framework.getContext())) {
            return EngineConfig.ytDlpMd5Override;
        }

        String md5Key = ActivityUtils.isArmDevice() ? "yt_dlp_arm_md5" : "yt_dlp_md5";
        String md5Val = ActivityUtils.isArmDevice() ? EngineConfig.ytDlpMd5Arm : EngineConfig.ytDlpMd5;
        return RemoteConfig.getString(Framework.getContext(), md5Val, "linux_yt_dlp", md5Key);
    }

    private void extractArchive(final String archive) {
        final String type = LinuxEnvironment.getYtDlpCommandType();
        final String filename = LinuxEnvironment.getEngineBinPath(type);
        final File ydl = new File(filename);
        final File bak = new File(filename + "0");

        // keep a backup so a failed extraction can be rolled back
        if (ydl.exists()) {
            ydl.renameTo(bak);
        }

        ArchiveExtractor.extractAsync(archive, LinuxPaths.osDir, new ArchiveExtractor.ExtractCallback() {
            @Override
            public void onSuccess() {
                SLogger.du("Extract YDL succeed", "type", !archive.endsWith("7z") ? "zip" : "7z");

                onUpdateSucceeded();

                ArchiveExtractor.deleteZipFile(archive);
                FileUtils.deleteRecursively(bak);
                updating = false;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                SLogger.eu("Extract YDL error", "error", message);

                if (!archive.endsWith("7z") || Framework.getConfig().isFakeStatus()) {
                    if (bak.exists() && bak.renameTo(ydl)) {
                        SLogger.w("Extract YDL error and reset");
                    }
                    updating = false;
                } else {
                    downloadEngine(true);
                    SLogger.wu("re-download engine file by Zip", "type", 3);
                }
            }
        });
    }

    private void extractIfDownloaded() {
        String cachePath = getArchivePath(false);
        if (EnginePaths.isDownloaded(3, cachePath) && LinuxEnvironment.isOsInstalled()) {
            extractArchive(cachePath);
        }
    }

    static void onUpdateSucceeded() {
        saveVersion();
    }

    private static void saveVersion() {
        PreferenceStore.putString(
                "key_yt_dlp_version",
                YtDlpDownloadTask.getCurrentVersion()
        );
    }

    public void update(boolean forceZip) {
        synchronized (YtDlpUpdater.class) {
            if (updating) {
                return;
            }
            updating = true;
        }

        String archivePath = getArchivePath(forceZip);
        File archiveFile = new File(archivePath);
        if (archiveFile.exists()) {
            if (LinuxEnvironment.isOsInstalled()) {
                extractArchive(archivePath);
            } else {
                updating = false;
            }
            return;
        }

        String storedVersion = YtDlpDownloadTask.getStoredVersion();
        if (TextUtils.isEmpty(storedVersion)
                || YtDlpDownloadTask.getYtDlpVersionConst().equals(YtDlpDownloadTask.getCurrentVersion())) {
            String cachePath = getArchivePath(false);
            if (EnginePaths.isDownloaded(3, cachePath)) {
                if (LinuxEnvironment.isOsInstalled()) {
                    extractArchive(cachePath);
                } else {
                    updating = false;
                }
                return;
            }
        }

        if (Framework.getConfig().isReview()
                || (!EngineConfig.allowFallback && Framework.getConfig().isFakeStatus()
                && !LinuxEnvironment.isOsInstalled())) {
            updating = false;
            return;
        }
        if (EngineConfig.environment.usesLegacyEngine()
                && !EnginePaths.isCacheAvailable()) {
            updating = false;
            return;
        }
        if (!Framework.getConfig().autoDownloadOs()) {
            updating = false;
            return;
        }

        if (EngineConfig.environment.usesLegacyEngine()) {
            updating = false;
            return;
        }
        downloadEngine(forceZip);
    }

    public boolean isUpdating() {
        return updating;
    }

    public void updateInBackground() {
        if (!YtDlpDownloadTask.getYtDlpVersionConst().equals(YtDlpDownloadTask.getCurrentVersion())) {
            return;
        }
        TaskExecutor.execute(() -> extractIfDownloaded());
    }

    private long lastDownloadStart;
    private int retries;
}
