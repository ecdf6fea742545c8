package shell;

import java.io.IOException;

/**
 * Starts a command as a process, with its output and error streams kept apart.
 */
public final class ProcessLauncher {

    private ProcessLauncher() {
    }

    public static Process start(String[] commands) throws IOException {
        return new ProcessBuilder(commands).start();
    }
}
