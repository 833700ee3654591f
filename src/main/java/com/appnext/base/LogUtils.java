/*
 * Sends debug text and errors with their stack traces to the Android log, both methods using one
 * shared tag.
 */
package com.appnext.base;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "appnext";

    private LogUtils() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logThrowable(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

}
