package app.engine;

import android.content.pm.ApplicationInfo;
import android.system.Os;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.linux.LinuxPaths;

import config.RemoteConfig;
import prefs.PreferenceStore;

import java.io.File;

public abstract class LinuxEnvironment {
    private static String nativeLibDir;

    public static void ensureLinks() {
        if (Framework.getContext().getApplicationInfo().nativeLibraryDir.equals(nativeLibDir)) {
            return;
        }
        createLinks();
    }

    public static void createLinks() {
        FileUtils.deleteRecursively(LinuxPaths.binDir);

        ApplicationInfo info = Framework.getContext().getApplicationInfo();
        SLogger.d("native library dir, value: " + info.nativeLibraryDir);
        nativeLibDir = info.nativeLibraryDir;

        // each entry maps a bundled native library to its target path under the usr dir
        String[] links = "lib002.so\u2190bin/python3;lib004.so\u2190bin/ffmpeg;lib005.so\u2190bin/qjs".split(";");
        for (String link : links) {
            String[] linkParts = link.split("\u2190");
            String from = info.nativeLibraryDir + "/" + linkParts[0];
            String to = LinuxPaths.usrDir + "/" + linkParts[1];
            try {
                File linkFile = new File(to);
                File parent = linkFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                Os.symlink(from, to);
            } catch (Throwable e) {
                SLogger.eu("Create bin link error", "cmd", linkParts[1], "error", e.getMessage());
            }
        }
        CommandScriptCopier.copyScripts(Framework.getContext());

        SLogger.d("Terminal path:" + info.nativeLibraryDir);
    }

    public static void reinstallOs() {
        LinuxInstaller.getInstance().start(null, true);
    }

    public static String getJsRuntimeCommand() {
        String binDir = LinuxPaths.binDir;
        return binDir + "/python3 " + binDir + "/wdn --js-runtimes quickjs";
    }

    public static String getEngineBinPath(String engine) {
        if ("yt-dlp".equals(engine)) {
            return LinuxPaths.ytDlpDir;
        }

        return LinuxPaths.engineDir;
    }

    public static String getYtDlpCommandType() {
        return RemoteConfig.getString(Framework.getContext(), "yt-dlp", "linux_yt_dlp", "command_type");
    }

    private static String getOsVersionKeyName() {
        return ActivityUtils.isArmDevice() ? EngineConfig.ffmpegVersionArm : EngineConfig.ffmpegVersion;
    }

    public static String getInstalledOsVersion() {
        return PreferenceStore.getString("key_linux_os_version", "");
    }

    public static String getInstalledYtDlpVersion() {
        return YtDlpDownloadTask.getStoredVersion();
    }

    private static String getOsVersionField() {
        return ActivityUtils.isArmDevice() ? "os_version_arm" : "os_version";
    }

    public static String getRemoteOsVersion() {
        if (!TextUtils.isEmpty(EngineConfig.ffmpegVersionOverride) && ThreadUtils.isLocalOverrideValid(Framework.getContext())) {
            return EngineConfig.ffmpegVersionOverride;
        }
        return RemoteConfig.getString(
                Framework.getContext(), getOsVersionKeyName(), "linux_yt_dlp", getOsVersionField()
        );
    }

    public static boolean isOsInstalled() {
        File dir = new File(LinuxPaths.osDir);
        return dir.exists() && dir.isDirectory();
    }

    public static boolean isEngineInstalled() {
        File dir = new File(LinuxPaths.ytDlpDir);
        return dir.exists() && dir.isDirectory();
    }

    public static boolean isEngineCrashed() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "linux_yt_dlp", "engine_crashed");
    }

    public static boolean shouldDownloadEngine() {
        if (!EngineConfig.environment.isEnabled()
                && ThreadUtils.isLocalOverrideValid(Framework.getContext())) {
            return false;
        }
        return !DownloadFFMPEGTask.isFfmpegUpToDate();
    }

    public static boolean hasFfprobe() {
        if (nativeLibDir == null) {
            return false;
        }
        File f = new File(nativeLibDir + "/libffprobe.so");
        return f.exists();
    }

    public static boolean isReady() {
        return isOsInstalled() && isEngineInstalled();
    }

    public static void startOsSetup(EngineCallback callback) {
        LinuxInstaller.getInstance().start(callback, false);
    }
}
