/*
 * Writes every log call to Android's Log under one fixed tag, choosing Log.v, d, i, w or e by
 * method. The Object... variants pass their params through formatMessage, which reads them as
 * alternating key/value pairs appended to the message. The errorThrottled variants first ask
 * canLog whether the same message text was logged too recently, record the current time in
 * lastLogTimes, then log through the matching error2 overload. lastLogTimes is the only state, and
 * all throttled calls on one instance share it.
 */
package com.dalmelia.lib.logger;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class LogcatLogger implements logging.Logger {

    private static final String TAG = "Lumora";

    /**
     * Maps a message text to the System.currentTimeMillis() of its last throttled log; entries are
     * only added or overwritten, never removed.
     */
    private Map lastLogTimes = new HashMap();

    // Appends the key/value pairs given in params to the message.
    private String formatMessage(String message, Object... params) {
        // Null or empty params return the message unchanged, without brackets.
        if (params == null || params.length == 0) {
            return message;
        }
        StringBuffer buffer = new StringBuffer();
        // "m" with ("a", 1, "b", 2) gives "m-[a:1,b:2]", and one pair gives "m-[a:1]".
        buffer.append(message).append("-").append("[");
        // Steps two at a time, with params[i] as key and params[i + 1] as value; an odd count
        // makes params[i + 1] throw ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i] instanceof String) {
                buffer.append(params[i]).append(":")
                        .append(params[i + 1]).append(",");
            } else {
                // A non-String key such as (1, "a") throws out of the caller's log call, so
                // nothing is logged.
                throw new IllegalArgumentException("Key must be String type");
            }
        }
        // Drops the comma left after the last pair before closing the bracket.
        return buffer.substring(0, buffer.length() - 1) + "]";
    }

    // True when the same message was not logged within the last intervalMs.
    private boolean canLog(String tag, long intervalMs) {
        if (!lastLogTimes.containsKey(tag)) {
            return true;
        }

        long lastTime = (Long) lastLogTimes.get(tag);
        long now = System.currentTimeMillis();
        // Strictly greater, so a call exactly intervalMs later is still suppressed: interval
        // 60000, last 1000 and now 61000 give 60000 > 60000, false.
        return (now - lastTime) > intervalMs;
    }

    @Override
    public void verbose(String message) {
        Log.v(TAG, message);
    }

    @Override
    public void error(String message) {
        Log.e(TAG, message);
    }

    @Override
    public void errorThrottled(long intervalMs, String message) {
        if (!canLog(message, intervalMs)) {
            return;
        }
        // Stored only when the log goes through, so suppressed calls do not push the window
        // forward.
        lastLogTimes.put(message, System.currentTimeMillis());
        error2(message);
    }

    @Override
    public void warn(String message, Object... objs) {
        Log.w(TAG, formatMessage(message, objs));
    }

    @Override
    public void errorThrottled(long intervalMs, String message, Object... objs) {
        if (!canLog(message, intervalMs)) {
            return;
        }
        // Only message is the key, so calls with the same text but different objs share one
        // window.
        lastLogTimes.put(message, System.currentTimeMillis());
        error2(message, objs);
    }

    @Override
    public void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    @Override
    public void debug(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void info(String message) {
        Log.i(TAG, message);
    }

    @Override
    public void info(String message, Object... objs) {
        Log.i(TAG, formatMessage(message, objs));
    }

    @Override
    public void debug(String message, Object... objs) {
        Log.d(TAG, formatMessage(message, objs));
    }

    @Override
    public void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    @Override
    public void warn(String message) {
        Log.w(TAG, message);
    }

    @Override
    public void error(String message, Object... objs) {
        Log.e(TAG, formatMessage(message, objs));
    }

    @Override
    public void warn2(String message, Object... objs) {
        Log.w(TAG, formatMessage(message, objs));
    }

    @Override
    public void debug2(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void error2(String message, Object... objs) {
        Log.e(TAG, formatMessage(message, objs));
    }

    @Override
    public void info2(String message) {
        Log.i(TAG, message);
    }

    @Override
    public void errorThrottled(long intervalMs, String message, Throwable t, Object... objs) {
        if (!canLog(message, intervalMs)) {
            return;
        }
        lastLogTimes.put(message, System.currentTimeMillis());
        // Resolves to error2(String, Throwable, Object...), so the stack trace is logged with the
        // formatted message.
        error2(message, t, objs);
    }

    @Override
    public void error(String message, Throwable t, Object... objs) {
        Log.e(TAG, formatMessage(message, objs), t);
    }

    @Override
    public void error2(String message, Throwable t, Object... objs) {
        Log.e(TAG, formatMessage(message, objs), t);
    }

    @Override
    public void error2(String message) {
        Log.e(TAG, message);
    }

    @Override
    public void info2(String message, Object... objs) {
        Log.i(TAG, formatMessage(message, objs));
    }

    @Override
    public void debug2(String message, Object... objs) {
        Log.d(TAG, formatMessage(message, objs));
    }

    @Override
    public void warn2(String message) {
        Log.w(TAG, message);
    }

    @Override
    public void error2(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    @Override
    public void errorThrottled(long intervalMs, String message, Throwable t) {
        if (!canLog(message, intervalMs)) {
            return;
        }
        lastLogTimes.put(message, System.currentTimeMillis());
        error2(message, t);
    }
}
