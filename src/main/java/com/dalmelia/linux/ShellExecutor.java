package com.dalmelia.linux;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command line through /bin/sh on a worker thread and hands its output (stdout and stderr
 * together) to the callback line by line. A leading "ffmpeg" or "ffprobe" runs the binary that
 * the setting music.ffmpeg / music.ffprobe names (default: the one on the PATH).
 */
public abstract class ShellExecutor {

    public interface FFmpegCallback {
        /** True when this line ends the command's output; reading stops there. */
        boolean isFinishLine(String line);

        void onOutput(String line);

        void onComplete(String command, String output);
    }

    static String resolve(String command) {
        String trimmed = command.trim();
        for (String tool : new String[]{"ffmpeg", "ffprobe"}) {
            if (trimmed.equals(tool) || trimmed.startsWith(tool + " ")) {
                return System.getProperty("music." + tool, tool) + trimmed.substring(tool.length());
            }
        }
        return trimmed;
    }

    public static void execute(ShellCommand command, FFmpegCallback callback) {
        Thread thread = new Thread(() -> run(command, callback), "shell-executor");
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(ShellCommand command, FFmpegCallback callback) {
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            process = new ProcessBuilder("/bin/sh", "-c", resolve(command.command))
                    .redirectErrorStream(true).start();
            Process running = process;
            Thread watchdog = new Thread(() -> {
                try {
                    if (!running.waitFor(command.timeoutMs, TimeUnit.MILLISECONDS)) {
                        running.destroyForcibly();
                    }
                } catch (InterruptedException ignored) {
                }
            });
            watchdog.setDaemon(true);
            watchdog.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    callback.onOutput(line);
                    if (callback.isFinishLine(line)) {
                        break;
                    }
                }
            }
            process.waitFor(command.timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            output.append(e.getMessage());
        } finally {
            if (process != null && process.isAlive()) {
                process.destroyForcibly();
            }
        }
        callback.onComplete(command.command, output.toString());
    }
}
