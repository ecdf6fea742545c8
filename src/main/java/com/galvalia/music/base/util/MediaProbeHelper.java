/*
 * Runs ffmpeg on a local media file to read its stream codecs, then logs a play error with the
 * file's extension, path, size and codec summary. probedPaths is shared across calls, so each path
 * is probed at most once per process. It is marked before the Linux environment check, so a path
 * skipped while the environment was not ready is not tried again. The package-private wrappers let
 * the anonymous callback reach the private helpers.
 */
package com.galvalia.music.base.util;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.logger.SLogger;
import com.torlabex.whatsapp.sticker.util.FileSizeFormatter;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;
import com.dalmelia.linux.ShellCommand;
import com.dalmelia.linux.ShellExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.engine.LinuxEnvironment;

public abstract class MediaProbeHelper {
    private static final Set<String> probedPaths = new HashSet();

    static String summarizeStreams(String output) {
        return buildStreamSummary(output);
    }

    static void reportPlayError(String path, String format) {
        logPlayError(path, format);
    }

    /**
     * Returns group 1 of every match in order, or an empty list when nothing matches.
     */
    private static List findStreamCodecs(String output, String regex) {
        List codecs = new ArrayList();
        Matcher matcher = Pattern.compile(regex).matcher(output);
        while (matcher.find()) {
            codecs.add(matcher.group(1));
        }
        return codecs;
    }

    private static String buildStreamSummary(String output) {
        // Each pattern needs a bracketed stream id followed by ": <Type>: "; lines "Stream
        // #0:0[0x1]: Video: h264 (High)" and "Stream #0:1[0x2]: Audio: aac" give "Video: [h264]
        // Audio: [aac] ".
        List videoCodecs = findStreamCodecs(output, "Stream #\\d+:\\d+\\[.*\\]: Video: ([a-zA-Z0-9]+)");
        List audioCodecs = findStreamCodecs(output, "Stream #\\d+:\\d+\\[.*\\]: Audio: ([a-zA-Z0-9]+)");
        List subtitleCodecs = findStreamCodecs(output, "Stream #\\d+:\\d+\\[.*\\]: Subtitle: ([a-zA-Z0-9]+)");
        StringBuffer stringBuffer = new StringBuffer();
        if (!CollectionUtils.isEmpty(videoCodecs)) {
            stringBuffer.append("Video: " + videoCodecs + " ");
        }
        if (!CollectionUtils.isEmpty(audioCodecs)) {
            stringBuffer.append("Audio: " + audioCodecs + " ");
        }
        if (!CollectionUtils.isEmpty(subtitleCodecs)) {
            stringBuffer.append("Subtitle: " + subtitleCodecs);
        }
        return stringBuffer.toString();
    }

    public static void probeLocalFile(MusicItemInfo musicItemInfo) {
        if (musicItemInfo.isLocalFile()) {
            final String localFilePath = musicItemInfo.getLocalFilePath();
            if (!probedPaths.contains(localFilePath)) {
                probedPaths.add(localFilePath);
                if (LinuxEnvironment.isReady()) {
                    // Escape characters the shell still interprets inside double quotes
                    String quotedPath = localFilePath == null ? null : localFilePath.replace("\\", "\\\\")
                            .replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
                    // Double quotes around the escaped path keep a file name with spaces as one
                    // argument.
                    ShellExecutor.execute(new ShellCommand(String.format("ffmpeg -hide_banner -i \"%s\"", quotedPath)), new ShellExecutor.FFmpegCallback() {
                        @Override
                        public void onOutput(String line) {
                        }

                        @Override
                        public boolean isFinishLine(String line) {
                            // Output is treated as finished at the first non-empty line whose
                            // trimmed text ends with '$'.
                            return !TextUtils.isEmpty(line) && line.trim().endsWith("$");
                        }

                        @Override
                        public void onComplete(String command, String output) {
                            MediaProbeHelper.reportPlayError(localFilePath, MediaProbeHelper.summarizeStreams(output));
                        }
                    });
                }
            }
        }
    }

    /**
     * File.length gives 0 for a missing file, so the size text then reflects zero bytes.
     */
    private static void logPlayError(String path, String format) {
        SLogger.e("play local file error", "ext", FileTypeUtils.getExtension(path), "path", path, "size", FileSizeFormatter.getSizeText(new File(path).length()), "format", format);
    }
}
