package com.torlabex.download.engine.parse.exception;

/**
 * The link is of a site or kind that the parsers do not support; the message is the link.
 */
public class NotSupportException extends RuntimeException {
    public NotSupportException() {
    }

    public NotSupportException(String message) {
        super(message);
    }
}
