/*
 * log and debug forward to d, info forwards to i, and error forwards to e. Every message passes
 * through String.valueOf, so a null msg is logged as "null".
 */
package com.elrerel.utils.log;

import android.util.Log;

/**
 * The app's one logger: a static wrapper around {@link Log}.
 */
public final class Logger {

    /**
     * The private constructor leaves only the static methods usable.
     */
    private Logger() {
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
