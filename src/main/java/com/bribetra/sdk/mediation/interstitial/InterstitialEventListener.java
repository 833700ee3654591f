/*
 * Told when an interstitial shows, closes, or fails after showing; close and error name the
 * adapter.
 */
package com.bribetra.sdk.mediation.interstitial;

import com.bribetra.sdk.mediation.AdapterError;

public interface InterstitialEventListener {

    void onAdShown();

    void onAdClosed(InterstitialMediationAdapter adapter);

    void onAdError(InterstitialMediationAdapter adapter, AdapterError error);

}
