/*
 * Wraps android.util.Log behind the enabled flag, which AppUtils.init sets from its debug
 * argument. log, debug and logDebug all end in one Log.d call, and both Throwable methods end in
 * Log.e with the stack trace.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Log output, written only after AppUtils.init turned it on. Nothing here throws.
 */
public final class LogUtils {

    private static final String TAG = "LogUtils";
    static boolean enabled = false;

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null tag or message into the text null.
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logException(Throwable throwable) {
        if (enabled) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        }
    }

    public static void reportException(Context context, String tag, Exception exception) {
        // The context argument is not used.
        if (enabled) {
            Log.e(String.valueOf(tag), String.valueOf(exception), exception);
        }
    }
}
