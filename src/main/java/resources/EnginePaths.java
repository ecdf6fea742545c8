package resources;

import com.dalmelia.linux.LinuxPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the engine's archives are kept: type 1 the OS, 2 FFmpeg, 3 yt-dlp; each as 7z, or as zip
 * (the fallback). Kept copies under archives/backup let the engine be set up again offline.
 */
public final class EnginePaths {
    private EnginePaths() {
    }

    private static File archiveDir() {
        return new File(LinuxPaths.rootDir, "archives");
    }

    private static File backupDir() {
        return new File(archiveDir(), "backup");
    }

    static String name(int type, boolean zip) {
        return EngineStats.getTypeLabel(type) + (zip ? ".zip" : ".7z");
    }

    public static String getArchivePath(int type, boolean zip) {
        File dir = archiveDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name(type, zip)).getAbsolutePath();
    }

    public static boolean isDownloaded(int type, String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Keeps a copy of the archive for a later offline set-up.
     */
    public static void backupArchive(String path, int type) {
        File from = new File(path);
        File dir = backupDir();
        if (!from.isFile() || !dir.exists() && !dir.mkdirs()) {
            return;
        }
        copy(from, new File(dir, from.getName()));
    }

    /**
     * Restores the kept copy of the archive at path; false when there is none.
     */
    public static boolean copyFromSuperior(int type, String path) {
        File kept = new File(backupDir(), new File(path).getName());
        return kept.isFile() && copy(kept, new File(path));
    }

    public static boolean isCacheAvailable() {
        String[] names = backupDir().list();
        return names != null && names.length > 0;
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            to.delete();
            return false;
        }
    }
}
