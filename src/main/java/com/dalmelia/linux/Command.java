package com.dalmelia.linux;

/**
 * A command line to run and how long it may take, in milliseconds.
 */
public class Command {
    public final String commandLine;
    public final long timeoutMs;

    public Command(String commandLine, long timeoutMs) {
        this.commandLine = commandLine;
        this.timeoutMs = timeoutMs;
    }
}
