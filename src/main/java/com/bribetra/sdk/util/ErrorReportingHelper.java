package com.bribetra.sdk.util;

import android.util.Log;

import com.bribetra.sdk.model.ad.AdType;

/**
 * Reports an error caught in the SDK. There is no report server: the report is logged.
 */
public final class ErrorReportingHelper {

    private ErrorReportingHelper() {
    }

    public static void report(String where, Throwable t) {
        // Logged under the SDK's shared tag, alongside the SDK's other logs.
        Log.e(Logger.TAG, "Error report from " + where, t);
    }

    public static void report(String where, AdType adType, Throwable t) {
        // The ad type goes into the text so reports from different formats can be told apart.
        Log.e(Logger.TAG, "Error report from " + where + " (" + adType + ")", t);
    }

}
