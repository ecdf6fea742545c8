package com.torlabex.download.engine.player.provider;

/**
 * The item to play could not be resolved into something playable. The error code goes to the
 * parse listeners: -1 when nothing more is known.
 */
public class PlayParseException extends Exception {
    private final int errorCode;

    public PlayParseException() {
        this(-1, null);
    }

    public PlayParseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
