package com.dalmelia.linux;

/**
 * A shell command line and how long it may run, in ms.
 */
public class ShellCommand {
    public final String command;
    public final long timeoutMs;

    public ShellCommand(String command) {
        this(command, 60 * 1000);
    }

    public ShellCommand(String command, long timeoutMs) {
        this.command = command;
        this.timeoutMs = timeoutMs;
    }
}
