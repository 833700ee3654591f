/*
 * Told whether an adapter's load produced an ad, or why it failed.
 */
package com.bribetra.sdk.mediation;

public interface AdLoadListener {

    void onAdLoaded();

    void onAdLoadFailed(AdapterError error);

}
