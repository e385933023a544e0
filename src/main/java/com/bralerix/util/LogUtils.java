package com.bralerix.util;

import android.util.Log;

/**
 * Logging helpers. Debug output is off in the ordinary build; it is on for every tag while the
 * tools screen's FileLog switch is set, and for one tag with "adb shell setprop log.tag.TAG
 * VERBOSE". Exceptions are always written to the error log.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";
    private static final boolean DEBUG = false;

    /**
     * Builds the supplied message only when the tag is loggable.
     */
    public interface LogMessageSupplier {
        String getMessage();
    }

    public static String getTag(String name) {
        return name;
    }

    public static String makeTag(String name) {
        return getTag(name);
    }

    public static String createTag(String name) {
        return getTag(name);
    }

    public static String buildTag(String name) {
        return getTag(name);
    }

    public static boolean isLoggable(String tag) {
        if (DEBUG || FileLog.enabled) {
            return true;
        }
        try {
            return Log.isLoggable(tag, Log.VERBOSE);
        } catch (IllegalArgumentException e) {
            // Tags longer than 23 chars are refused on old platforms.
            return false;
        }
    }

    public static boolean isDebug(String tag) {
        return isLoggable(tag);
    }

    public static boolean isEnabled(String tag) {
        return isLoggable(tag);
    }

    public static boolean isTagEnabled(String tag) {
        return isLoggable(tag);
    }

    public static void logDebug(String tag, LogMessageSupplier supplier) {
        if (isLoggable(tag)) {
            Log.d(tag, supplier.getMessage());
        }
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void logException(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /**
     * report asks for the exception to be sent on; with no crash reporter in the app it is logged
     * either way.
     */
    public static void logException(Throwable t, boolean report) {
        logException(t);
    }

    public static void logException(String tag, Throwable t, boolean report) {
        Log.e(tag, "exception", t);
    }

    public static void logException(String tag, String message, Throwable t, boolean report) {
        Log.e(tag, message, t);
    }

    public static void logError(String message, Throwable t) {
        logException(message, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void logError(String tag, Throwable t, boolean report) {
        logException(tag, t, report);
    }

    public static void logError(String tag, String message, Throwable t, boolean report) {
        logException(tag, message, t, report);
    }

    public static void reportException(Throwable t) {
        logException(t, true);
    }

    public static void reportException(Throwable t, boolean report) {
        logException(t, report);
    }

    public static void reportException(String tag, Throwable t) {
        logException(tag, t, true);
    }

    public static void reportException(String tag, String message, Throwable t) {
        logException(tag, message, t, true);
    }
}
