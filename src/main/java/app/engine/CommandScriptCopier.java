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

    private static boolean isSymlink(File f) {
        try {
            int mode = Os.lstat(f.getAbsolutePath()).st_mode;
            return (mode & OsConstants.S_IFMT) == OsConstants.S_IFLNK;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean needsCopy(File s) {
        return !s.exists() || isSymlink(s);
    }

    public static void copyScripts(Context ctx) {
        for (String f : scriptNames) {
            File s = new File(LinuxPaths.binDir + "/" + f);
            if (needsCopy(s)) {
                try {
                    FileUtils.writeStream(s, ctx.getAssets().open(assetPath(f)));
                    SLogger.d("copy cmd file success, path: " + s.getAbsolutePath());
                } catch (IOException e) {
                    SLogger.e("copy cmd file error", "name", f);
                }
            }
        }
    }
}
