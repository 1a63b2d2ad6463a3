/*
 * Forwards log lines to android.util.Log under the caller's tag and joins the parts of an error
 * with spaces. It can also report the source file and line of its own caller, for use inside
 * messages.
 */
package cn.jj.util;

import android.util.Log;

/**
 * Writes SDK log lines to the Android log.
 */
public class Logger {

    /**
     * Several message parts are joined with a space.
     */
    public static void error(String tag, String... messages) {
        Log.e(tag, join(messages));
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Returns the tag followed by the file and line of the method that called this one, for
     * example "JJCoreManager(JJCoreManager.java:812)".
     */
    public static String callerLocation(String tag) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 2) {
            return tag;
        }
        // Index 0 is callerLocation itself, so index 1 is the method that called it. If a helper
        // calls it on someone else's behalf, the helper's line is reported.
        return tag + "(" + stack[1].getFileName() + ":" + stack[1].getLineNumber() + ")";
    }

    private static String join(String... messages) {
        StringBuilder builder = new StringBuilder();
        for (String message : messages) {
            // The separator goes only between parts, so ("a", "b") gives "a b" and no parts give
            // "". A null part appears as "null".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(message);
        }
        return builder.toString();
    }
}
