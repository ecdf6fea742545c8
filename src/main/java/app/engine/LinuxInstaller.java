package app.engine;

import android.content.Intent;
import android.text.TextUtils;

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
import prefs.PreferenceStore;
import downloader.DownloadRequest;
import downloader.Downloader;
import resources.EnginePaths;
import resources.EngineStats;

import java.io.File;

class LinuxInstaller {
    private static final String STAGING_DIR = LinuxPaths.rootDir + "/usr-staging";
    private static LinuxInstaller instance = null;
    private boolean installing = false;
    private EngineCallback callback;

    private LinuxInstaller() {
    }

    private static void deleteRecursively(File root) {
        FileUtils.deleteRecursively(root);
    }

    private static String getExpectedChecksum(boolean forceZip) {
        if (!TextUtils.isEmpty(EngineConfig.ffmpegMd5Override)
                && ThreadUtils.isLocalOverrideValid(Framework.getContext())) {
            return EngineConfig.ffmpegMd5Override;
        }
        if (forceZip) {
            return "";
        }

        String md5Key = ActivityUtils.isArmDevice() ? "os_arm_md5" : "os_md5";
        String md5Val = ActivityUtils.isArmDevice() ? EngineConfig.ffmpegMd5Arm : EngineConfig.ffmpegMd5;
        return RemoteConfig.getString(Framework.getContext(), md5Val, "linux_yt_dlp", md5Key);
    }

    private static String getDownloadUrl(boolean forceZip) {
        return EngineStats.getRemoteUrl(Framework.getContext(), 1, forceZip);
    }

    private void downloadEngine(boolean forceZip) {
        if (!EngineConfig.isArm && (Framework.getConfig().isReview() || Framework.getConfig().isFakeStatus())) {
            this.installing = false;
            return;
        }
        if (!EngineConfig.isArm && !ServerTimeSync.isLocalTimeAccurate(3600L * 1000)) {
            this.installing = false;
            return;
        }
        if (!EngineConfig.isArm && !Framework.getConfig().autoDownloadOs()) {
            this.installing = false;
            return;
        }

        File parent = new File(EnginePaths.getArchivePath(1, forceZip));
        DownloadRequest request = new DownloadRequest(
                getDownloadUrl(forceZip),
                parent.getAbsolutePath(),
                getExpectedChecksum(forceZip)
        );
        if (TextUtils.isEmpty(request.url)) {
            String type = EngineStats.getTypeLabel(1);
            this.callback.onException(new RuntimeException("cannot download res, resType: " + type));
            if (downloadStartTime > 0) {
                SLogger.eu("cannot download engine file", "resType", type);
            }
            downloadStartTime = 0;
            this.installing = false;
            if (NetUtil.isNetworkAvailable(Framework.getContext())) {
                PreferenceStore.putBoolean("key_show_install_engine_plugin", true);
            }
            return;
        }
        EngineStats.recordDownloadUrl(1, request.url);
        request.debug = DebugFlags.isOverrideEnabled();

        Downloader.download(Framework.getContext(), request, new Downloader.Listener() {
            @Override
            public void onSuccess(String path) {
                if (TextUtils.isEmpty(path)) {
                    onException(new RuntimeException("cannot extract file from APK"));
                    return;
                }
                retries = 0;
                callback.onSuccess(path);
                extractArchive(path);

                long costTime = System.currentTimeMillis() - downloadStartTime;
                EngineStats.recordDownloadSuccess(1, request.url, costTime);
            }

            @Override
            public void onStart() {
                downloadStartTime = System.currentTimeMillis();
            }

            @Override
            public void onException(Throwable e) {
                long costTime = System.currentTimeMillis() - downloadStartTime;
                EngineStats.recordDownloadFailure(1, request.url, costTime, e);

                if (retries++ < FfmpegEngineManager.MAX_RETRIES) {
                    TaskExecutor.execute(() -> retry(forceZip));
                } else {
                    retries = 0;
                    installing = false;
                    callback.onFailed("[Linux]Download linux OS error");
                }
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            private void retry(boolean forceZip) {
                downloadEngine(forceZip);
            }
        });
    }

    public static LinuxInstaller getInstance() {
        if (instance == null) {
            synchronized (LinuxInstaller.class) {
                if (instance == null) {
                    instance = new LinuxInstaller();
                }
            }
        }
        return instance;
    }

    private void finishInstall(String archive) {
        File from = new File(STAGING_DIR);
        File to = new File(LinuxPaths.usrDir);

        if (to.exists()) {
            deleteRecursively(to);
        }

        if (from.renameTo(to)) {
            PreferenceStore.putString("key_linux_os_version", LinuxEnvironment.getRemoteOsVersion());
            LinuxEnvironment.createLinks();

            this.callback.onReady();
            SLogger.d("Set up Linux completed");

            FfmpegEngineManager.clearVersion();
            YtDlpDownloadTask.clearStoredVersion();
            LinuxInitTask.startEngineTasks(Framework.getContext());

            Intent intent = new Intent();
            intent.setAction("com.torlabex.action.linux.os.installed");
            intent.setPackage(Framework.getContext().getPackageName());
            Framework.getContext().sendBroadcast(intent);

            if (EngineConfig.allowOffline) {
                EnginePaths.backupArchive(archive, 1);
            } else {
                FileUtils.deleteFile(archive);
            }
        } else {
            SLogger.eu("[Linux]Unable to rename staging folder");
            this.callback.onFailed("[Linux]Unable to rename staging folder");
        }
    }

    private void extractArchive(final String archive) {
        File staging = new File(STAGING_DIR);
        if (staging.exists()) {
            deleteRecursively(staging);
        }

        ArchiveExtractor.extractAsync(archive, STAGING_DIR, new ArchiveExtractor.ExtractCallback() {
            @Override
            public void onSuccess() {
                SLogger.du("[Linux]Extract linux OS success");
                finishInstall(archive);
                installing = false;
            }

            @Override
            public void onFailure(int code, String message) {
                SLogger.eu("[Linux]Extract linux OS error", "errorCode", code, "message", message);

                if (!archive.endsWith("7z") || (!EngineConfig.allowFallback && Framework.getConfig().isFakeStatus())) {
                    installing = false;
                    LinuxInstaller.this.callback.onFailed("[Linux]Extract linux OS error");
                } else {
                    downloadEngine(true);
                    SLogger.wu("re-download engine file by Zip", "type", 1);
                }
            }
        });
    }

    private void setUpOs(boolean forceZip) {
        SLogger.d("setup linux os");

        String currVersion = LinuxEnvironment.getInstalledOsVersion();
        if (LinuxEnvironment.isOsInstalled() && currVersion.equals(LinuxEnvironment.getRemoteOsVersion())) {
            SLogger.d("Linux has installed");
            this.callback.onSuccess("");
            this.callback.onReady();
            this.installing = false;
            return;
        }

        if (EngineConfig.preferDownload || EngineConfig.forceDownload
                || !ThreadUtils.isLocalOverrideValid(Framework.getContext())) {
            String cachePath = EnginePaths.getArchivePath(1,
                    !(EngineConfig.forceDownload || EngineConfig.environment.usesLegacyEngine()));
            if (EnginePaths.isDownloaded(1, cachePath)) {
                callback.onSuccess(cachePath);
                extractArchive(cachePath);
                return;
            }
        }
        if (EngineConfig.environment.usesLegacyEngine()) {
            this.installing = false;
            return;
        }
        downloadEngine(false);
    }

    public boolean isInstalling() {
        return installing;
    }

    public void start(EngineCallback callback, boolean forceZip) {
        this.callback = callback != null ? callback : new EngineCallback.EmptyEngineCallback();
        if (!forceZip) {
            synchronized (LinuxInstaller.class) {
                if (installing) {
                    return;
                }
                installing = true;
            }
        }
        setUpOs(forceZip);
    }

    private long downloadStartTime;
    private int retries;
}
