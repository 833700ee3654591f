/*
 * Parses the network-level JSON, requiring a "k" string that the provider passes to the SDK's
 * start call.
 */
package com.bribetra.sdk.mediation.ogury;

import com.bribetra.sdk.exception.config.InvalidNetworkConfigException;
import com.bribetra.sdk.mediation.NetworkConfig;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class OguryConfig extends NetworkConfig {

    public String apiKey;

    @Override
    protected final String getNetworkName() {
        return "Ogury";
    }

    /**
     * Lombok's SneakyThrows lets the constructor throw the wrapped config exception without a
     * throws clause.
     */
    @SneakyThrows
    public OguryConfig(JSONObject config) {
        super(config);

        try {
            // A missing or unreadable "k" raises JSONException, rethrown as an invalid network
            // config.
            this.apiKey = config.getString("k");
        } catch (JSONException e) {
            throw new InvalidNetworkConfigException("Ogury", e);
        }
    }

}
