package com.torlabex.download.engine.parse.exception;

/**
 * The site says the video is not available.
 */
public class VideoUnavailableException extends RuntimeException {
    public VideoUnavailableException() {
    }

    public VideoUnavailableException(String message) {
        super(message);
    }
}
