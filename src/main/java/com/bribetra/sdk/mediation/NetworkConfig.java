package com.bribetra.sdk.mediation;

import org.json.JSONObject;

/**
 * A network's settings, read by each subclass from the JSON that the SDK's core hands to
 * MediationProvider.initialize.
 */
public abstract class NetworkConfig {

    /**
     * Reads nothing itself; each subclass reads its own keys from the JSON.
     */
    protected NetworkConfig(JSONObject config) {
    }

    protected abstract String getNetworkName();

}
