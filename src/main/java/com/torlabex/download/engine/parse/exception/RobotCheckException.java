package com.torlabex.download.engine.parse.exception;

/**
 * The site asks for a check that the user is a person before it gives the page.
 */
public class RobotCheckException extends RuntimeException {
    public RobotCheckException() {
    }

    public RobotCheckException(String message) {
        super(message);
    }
}
