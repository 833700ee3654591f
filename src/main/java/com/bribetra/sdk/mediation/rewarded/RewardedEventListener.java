/*
 * Told when a rewarded ad shows, grants its reward, closes, or fails after showing.
 */
package com.bribetra.sdk.mediation.rewarded;

import com.bribetra.sdk.mediation.AdapterError;

public interface RewardedEventListener {

    void onAdShown();

    void onAdRewarded();

    void onAdClosed(RewardedMediationAdapter adapter);

    void onAdError(RewardedMediationAdapter adapter, AdapterError error);

}
