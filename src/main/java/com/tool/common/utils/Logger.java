/*
 * Routes log calls to android.util.Log. Static methods take a tag, or use the default "Logger" tag
 * when none is given. Instances created with a tag log each call under that tag. The many alias
 * names forward to d, i, w or e at the matching priority.
 */
package com.tool.common.utils;

import android.util.Log;

/**
 * Log wrapper over android.util.Log. Instances (see ToastUtils.getLogger) log under their own tag.
 */
public class Logger {
    /**
     * Default tag for the static overloads that take no tag.
     */
    private static final String TAG = "Logger";
    private final String tag;

    /**
     * Package-private, so only code in this package creates instances.
     */
    Logger(String tag) {
        this.tag = tag;
    }

    private static void print(int priority, String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.println.
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    /**
     * Static, as some callers use it without an instance; instances log it under the default tag.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    /**
     * Unlike the two-argument overload, this goes through Log.e so the throwable's stack trace is
     * logged too.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Instance methods below call the static versions with this instance's tag.
     */
    public void debug(String msg) {
        d(tag, msg);
    }

    public void info(String msg) {
        i(tag, msg);
    }

    public void warn(String msg) {
        w(tag, msg);
    }

    public void e(String msg) {
        e(tag, msg);
    }

    public void error(String msg) {
        e(tag, msg);
    }
}
