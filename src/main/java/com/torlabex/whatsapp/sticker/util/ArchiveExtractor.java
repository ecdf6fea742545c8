/*
 * Extracts an archive into a directory on a background thread and reports the result through an
 * ExtractCallback. extractAsync queues each request on a one-thread executor, so extractions run
 * one at a time in the order they were submitted. extractFile sends paths ending in "zip" to
 * ZipExtractor and every other path to the 7z command run through P7ZipApi. deleteZipFile removes
 * an archive and, for a name ending in ".zip", also a ".7z" file with the same base name.
 */
package com.torlabex.whatsapp.sticker.util;

import com.hzy.libp7zip.P7ZipApi;
import com.dalmelia.lib.logger.SLogger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ArchiveExtractor {
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    public interface ExtractCallback {
        void onFailure(int errorCode, String message);

        void onSuccess();
    }

    /**
     * Failures are only logged and never reach the caller; for "a/b.zip" it deletes "a/b.zip" and
     * then "a/b.7z" if that file exists.
     */
    public static void deleteZipFile(String zipFilePath) {
        try {
            new File(zipFilePath).delete();
            if (zipFilePath.endsWith("zip")) {
                String sevenZipPath = zipFilePath.replaceAll("\\.zip$", ".7z");
                if (new File(sevenZipPath).exists()) {
                    new File(sevenZipPath).delete();
                }
            }
        } catch (Exception e) {
            SLogger.e("delete zip file error", e);
        }
    }

    private static void extractWith7z(String filePath, String outputDir, ExtractCallback callback) {
        try {
            int exitCode = P7ZipApi.executeCommand(buildExtractCommand(filePath, outputDir));
            if (callback == null) {
                return;
            }
            // 7-Zip uses exit code 1 for warnings, so 0 and 1 both count as success; any other
            // code goes to onFailure, and a thrown Throwable is reported as -1. With a null
            // callback the command still runs and its result is dropped.
            if (exitCode != 0 && exitCode != 1) {
                SLogger.eu("Extract 7z file failed", "file", filePath, "errorCode", Integer.valueOf(exitCode), "exist", Boolean.valueOf(new File(filePath).exists()));
                callback.onFailure(exitCode, "extract failed");
            } else {
                callback.onSuccess();
            }
        } catch (Throwable th) {
            if (callback != null) {
                callback.onFailure(-1, "extract failed");
            }
        }
    }

    public static void extractAsync(final String filePath, final String outputDir, final ExtractCallback callback) {
        executor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ArchiveExtractor.extractFile(filePath, outputDir, callback);
            }
        });
    }

    /**
     * Each path is wrapped in single quotes, "-o" takes the output directory with no space after
     * it, and "-aoa" overwrites existing files without asking.
     */
    private static String buildExtractCommand(String filePath, String outputDir) {
        return String.format("7z x '%s' '-o%s' -aoa", filePath, outputDir);
    }

    /**
     * The 7z branch is synchronous, so its log line is written only after extraction has finished.
     */
    private static void extractFile(String filePath, String outputDir, ExtractCallback callback) {
        if (filePath.endsWith("zip")) {
            SLogger.d("Extract file by zip, filePath: " + filePath);
            ZipExtractor.extract(filePath, outputDir, callback);
        } else {
            extractWith7z(filePath, outputDir, callback);
            SLogger.d("Extract file by 7z, filePath: " + filePath);
        }
    }
}
