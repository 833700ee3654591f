package com.bribetra.sdk.mediation;

import org.json.JSONObject;

/**
 * An ad unit's settings, read by each subclass from the JSON that the SDK's core hands to
 * MediationAdapter.configure.
 */
public abstract class AdUnitConfig {

    /**
     * Reads nothing itself; each subclass reads its own keys from the JSON.
     */
    protected AdUnitConfig(JSONObject adUnitConfig) {
    }

    protected abstract String getNetworkName();

}
