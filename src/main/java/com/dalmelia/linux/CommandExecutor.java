package com.dalmelia.linux;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the engine's tools (ffmpeg, ffprobe, python3, yt-dlp) on a worker thread. A tool is looked
 * up by the setting "engine.&lt;name&gt;" (a system property that points at a binary), then in the
 * engine's bin, engine and yt-dlp directories, then on the PATH. Arguments are split at spaces; double quotes keep one
 * together.
 */
public class CommandExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        /**
         * True for an output line that is not worth passing on.
         */
        boolean shouldIgnore(String line);

        void onOutput(String line);

        /**
         * reason is "0" on success, the exit code, "timeout" or the error; outputPath is the
         * command's last argument (the file it writes).
         */
        void onExecuted(String reason, String outputPath);
    }

    static List<String> split(String commandLine) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean hasArg = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                hasArg = true;
            } else if (c == ' ' && !quoted) {
                if (hasArg) {
                    args.add(current.toString());
                    current.setLength(0);
                    hasArg = false;
                }
            } else {
                current.append(c);
                hasArg = true;
            }
        }
        if (hasArg) {
            args.add(current.toString());
        }
        return args;
    }

    public static String resolveTool(String name) {
        String setting = System.getProperty("engine." + name);
        if (setting != null && !setting.isEmpty()) {
            return setting;
        }
        for (String dir : new String[]{LinuxPaths.binDir, LinuxPaths.engineDir, LinuxPaths.ytDlpDir}) {
            File bundled = new File(dir, name);
            if (bundled.canExecute()) {
                return bundled.getAbsolutePath();
            }
        }
        return name;
    }

    public static void execute(Command command, Callback callback) {
        EXECUTOR.execute(() -> {
            List<String> args = split(command.commandLine);
            String output = args.isEmpty() ? null : args.get(args.size() - 1);
            if (args.isEmpty()) {
                callback.onExecuted("empty command", null);
                return;
            }
            args.set(0, resolveTool(args.get(0)));
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                Thread reader = new Thread(() -> {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            if (!callback.shouldIgnore(line)) {
                                callback.onOutput(line);
                            }
                        }
                    } catch (Exception e) {
                        // the process went away
                    }
                });
                reader.start();
                if (!process.waitFor(command.timeoutMs, TimeUnit.MILLISECONDS)) {
                    process.destroyForcibly();
                    callback.onExecuted("timeout", output);
                    return;
                }
                reader.join(1000);
                callback.onExecuted(String.valueOf(process.exitValue()), output);
            } catch (Exception e) {
                callback.onExecuted(String.valueOf(e.getMessage()), output);
            }
        });
    }
}
