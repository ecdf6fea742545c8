package com.torlabex.download.engine.parse.exception;

/**
 * The site needs the user to log in before the page can be parsed.
 */
public class NotLoginException extends RuntimeException {
    public NotLoginException() {
    }

    public NotLoginException(String message) {
        super(message);
    }
}
