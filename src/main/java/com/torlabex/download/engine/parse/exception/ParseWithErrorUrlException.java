package com.torlabex.download.engine.parse.exception;

/**
 * Parsing failed; the message is the link of the page that failed.
 */
public class ParseWithErrorUrlException extends RuntimeException {
    public ParseWithErrorUrlException() {
    }

    public ParseWithErrorUrlException(String message) {
        super(message);
    }
}
