/*
 * Gives static entry points that forward each call to one logging.Logger held in a static field, a
 * LogcatLogger until registerLogger replaces it. For d and e the plain name calls debug or error
 * and du or eu calls debug2 or error2. For the non-Throwable i and w overloads it is reversed: i
 * and w call info2 and warn2, iu and wu call info and warn. seu forwards to errorThrottled and v
 * to verbose.
 */
package com.dalmelia.lib.logger;

public class SLogger {

    /**
     * Read on each call, so a logger set by registerLogger applies to every later call from any
     * class.
     */
    private static logging.Logger logger = new LogcatLogger();

    public static void v(String message) {
        logger.verbose(message);
    }

    public static void d(String message) {
        logger.debug(message);
    }
    public static void du(String message) {
        logger.debug2(message);
    }

    public static void e(String message) {
        logger.error(message);
    }
    public static void eu(String message) {
        logger.error2(message);
    }

    public static void i(String message) {
        logger.info2(message);
    }
    public static void iu(String message) {
        logger.info(message);
    }

    public static void seu(long intervalMs, String message){
        logger.errorThrottled(intervalMs, message);
    }

    public static void w(String message) {
        logger.warn2(message);
    }
    public static void wu(String message) {
        logger.warn(message);
    }

    public static void d(String message, Object... objs) {
        logger.debug(message, objs);
    }
    public static void du(String message, Object... objs) {
        logger.debug2(message, objs);
    }

    public static void e(String message, Object... objs) {
        logger.error(message, objs);
    }
    public static void eu(String message, Object... objs) {
        logger.error2(message, objs);
    }

    public static void i(String message, Object... objs) {
        logger.info2(message, objs);
    }
    public static void iu(String message, Object... objs) {
        logger.info(message, objs);
    }

    public static void seu(long intervalMs, String message, Object... objs){
        logger.errorThrottled(intervalMs, message, objs);
    }

    public static void w(String message, Object... objs) {
        logger.warn2(message, objs);
    }
    public static void wu(String message, Object... objs) {
        logger.warn(message, objs);
    }

    /**
     * A Throwable second argument selects this overload rather than e(String, Object...), because
     * Java tries fixed-arity methods before varargs ones.
     */
    public static void e(String message, Throwable t) {
        logger.error(message, t);
    }
    public static void eu(String message, Throwable t) {
        logger.error2(message, t);
    }
    public static void seu(long intervalMs, String message, Throwable t){
        logger.errorThrottled(intervalMs, message, t);
    }

    /**
     * Unlike w(String) and w(String, Object...), this overload goes to warn, not warn2.
     */
    public static void w(String message, Throwable t) {
        logger.warn(message, t);
    }

    public static void e(String message, Throwable t, Object... objs) {
        logger.error(message, t, objs);
    }
    public static void eu(String message, Throwable t, Object... objs) {
        logger.error2(message, t, objs);
    }
    public static void seu(long intervalMs, String message, Throwable t, Object... objs){
        logger.errorThrottled(intervalMs, message, t, objs);
    }

    private SLogger() {
    }

    /**
     * 自定义Logger
     */
    public static void registerLogger(logging.Logger logger) {
        // Passing null makes every later call throw NullPointerException.
        SLogger.logger = logger;
    }


}
