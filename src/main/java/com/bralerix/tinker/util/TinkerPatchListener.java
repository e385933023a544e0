package com.bralerix.tinker.util;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Tinker's log, set through TinkerInstaller.setLogIml: each line goes to the Android log under
 * its tag; verbose and debug lines only when the tag is loggable at that level.
 */
public class TinkerPatchListener implements TinkerLog.TinkerLogImp {

    private static String format(String format, Object... params) {
        return (params == null || params.length == 0) ? format : String.format(format, params);
    }

    @Override
    public void v(String tag, String format, Object... params) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, format(format, params));
        }
    }

    @Override
    public void i(String tag, String format, Object... params) {
        Log.i(tag, format(format, params));
    }

    @Override
    public void w(String tag, String format, Object... params) {
        Log.w(tag, format(format, params));
    }

    @Override
    public void d(String tag, String format, Object... params) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, format(format, params));
        }
    }

    @Override
    public void e(String tag, String format, Object... params) {
        Log.e(tag, format(format, params));
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... params) {
        Log.e(tag, format(format, params), tr);
    }
}
