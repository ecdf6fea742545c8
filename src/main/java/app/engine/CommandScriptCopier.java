package app.engine;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.LinuxPaths;

import java.io.File;
import java.io.IOException;

abstract class CommandScriptCopier {
    private static final String[] scriptNames = {"wdn"};

    private static String assetPath(String name) {
        return "script/" + name;
    }

    private static boolean isSymlink(File file) {
        try {
            int mode = Os.lstat(file.getAbsolutePath()).st_mode;
            return (mode & OsConstants.S_IFMT) == OsConstants.S_IFLNK;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean needsCopy(File file) {
        return !file.exists() || isSymlink(file);
    }

    public static void copyScripts(Context ctx) {
        for (String name : scriptNames) {
            File script = new File(LinuxPaths.binDir + "/" + name);
            if (needsCopy(script)) {
                try {
                    FileUtils.writeStream(script, ctx.getAssets().open(assetPath(name)));
                    SLogger.d("copy cmd file success, path: " + script.getAbsolutePath());
                } catch (IOException e) {
                    SLogger.e("copy cmd file error", "name", name);
                }
            }
        }
    }
}
