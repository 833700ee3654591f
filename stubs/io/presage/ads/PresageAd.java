package io.presage.ads;

import android.content.Context;

import io.presage.Presage;

/**
 * Stand-in for the Ogury (Presage) SDK: what its full-screen ads share. With no ad server, a load
 * succeeds once the SDK was started with a key, and a loaded ad shows once.
 */
abstract class PresageAd {

    static final int ERROR_NOT_STARTED = 1;
    static final int ERROR_NOTHING_LOADED = 2;

    PresageInterstitial.PresageInterstitialCallback callback;
    private boolean loaded;

    PresageAd(Context context, String adUnitId) {
    }

    public void load() {
        loaded = Presage.getInstance().isStarted();
        if (!loaded) {
            callback.onAdError(ERROR_NOT_STARTED);
            return;
        }
        callback.onAdAvailable();
        callback.onAdLoaded();
    }

    public boolean canShow() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            callback.onAdError(ERROR_NOTHING_LOADED);
            return;
        }
        loaded = false;
        callback.onAdDisplayed();
        onWatched();
        callback.onAdClosed();
    }

    /** Called between displayed and closed, once the ad was watched. */
    void onWatched() {
    }

    public void destroy() {
        loaded = false;
    }

}
