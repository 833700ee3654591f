package io.presage.ads;

import android.content.Context;

/**
 * Stand-in for the Ogury (Presage) SDK's interstitial ad (see PresageAd).
 */
public class PresageInterstitial extends PresageAd {

    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdClosed();

        void onAdError(int code);

        void onAdDisplayed();
    }

    public PresageInterstitial(Context context) {
        this(context, null);
    }

    public PresageInterstitial(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

}
