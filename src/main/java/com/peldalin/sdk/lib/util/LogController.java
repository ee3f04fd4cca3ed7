/*
 * Routes the SDK's logging to android.util.Log; the short and alternate names only forward to
 * verbose, debug or error. debug starts as true and is a single static flag for the whole process.
 * String.valueOf makes a null message print as "null".
 */
package com.peldalin.sdk.lib.util;

import android.util.Log;

/**
 * The SDK's tagged log. setDebug switches the verbose, debug and info levels; warnings and errors
 * are always written.
 */
public final class LogController {

    private static boolean debug = true;

    private LogController() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void verbose(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    /**
     * trace is verbose under another name, so setDebug(false) silences it too.
     */
    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
