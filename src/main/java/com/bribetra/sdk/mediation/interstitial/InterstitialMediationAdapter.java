/*
 * An interstitial adapter: MediationAdapter plus a listener for what happens once shown.
 */
package com.bribetra.sdk.mediation.interstitial;

import com.bribetra.sdk.mediation.MediationAdapter;

public interface InterstitialMediationAdapter extends MediationAdapter {

    void setEventListener(InterstitialEventListener listener);

}
