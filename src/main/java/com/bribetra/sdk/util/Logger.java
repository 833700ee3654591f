/*
 * Logs errors with their stack traces under the SDK's tag, which other classes reuse as their own.
 */
package com.bribetra.sdk.util;

import android.util.Log;

public final class Logger {

    public static final String TAG = "BribeTra";

    private Logger() {
    }

    public static void error(String where, Throwable t) {
        Log.e(TAG, where, t);
    }

}
