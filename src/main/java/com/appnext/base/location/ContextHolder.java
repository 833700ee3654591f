package com.appnext.base.location;

import android.content.Context;

/**
 * Holds the application context that the app hands in, for the parts that take none.
 */
public final class ContextHolder {

    /**
     * Holds the application context, not an activity, so keeping it in a static field holds no
     * activity.
     */
    private static Context context;

    private ContextHolder() {
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Returns null until setContext has been called.
     */
    public static Context getContext() {
        return context;
    }

}
