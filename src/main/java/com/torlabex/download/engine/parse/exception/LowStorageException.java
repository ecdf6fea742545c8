package com.torlabex.download.engine.parse.exception;

/**
 * There is not enough free storage for the download.
 */
public class LowStorageException extends RuntimeException {
    public LowStorageException() {
    }

    public LowStorageException(String message) {
        super(message);
    }
}
