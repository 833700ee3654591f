package io.presage;

import android.content.Context;

/**
 * Stand-in for the entry point of the Ogury (Presage) ad SDK, which no registry serves. It keeps
 * the context and the key that the SDK is started with; there is no ad server behind it.
 */
public final class Presage {

    private static final Presage INSTANCE = new Presage();

    private Context context;
    private String apiKey;

    private Presage() {
    }

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void start(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Whether the SDK was started with a context and a key, which its ads need to load. */
    public boolean isStarted() {
        return context != null && apiKey != null && !apiKey.isEmpty();
    }

}
