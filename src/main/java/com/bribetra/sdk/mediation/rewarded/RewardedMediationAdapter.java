/*
 * A rewarded adapter: MediationAdapter plus a listener for events once shown.
 */
package com.bribetra.sdk.mediation.rewarded;

import com.bribetra.sdk.mediation.MediationAdapter;

public interface RewardedMediationAdapter extends MediationAdapter {

    void setEventListener(RewardedEventListener listener);

}
