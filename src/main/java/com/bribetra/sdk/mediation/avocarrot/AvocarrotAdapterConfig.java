/*
 * Parses Avocarrot's network-level settings: the base NetworkConfig reads its shared fields, then
 * the key comes from the "k" entry.
 */
package com.bribetra.sdk.mediation.avocarrot;

import com.bribetra.sdk.errors.config.NetworkConfigException;
import com.bribetra.sdk.mediation.NetworkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class AvocarrotAdapterConfig extends NetworkConfig {

    public String key;

    public AvocarrotAdapterConfig(JSONObject json) throws NetworkConfigException {
        super(json);
        try {
            // A missing "k" makes getString throw, and the error is rethrown as a
            // NetworkConfigException tagged with the network name.
            this.key = json.getString("k");
        } catch (JSONException e) {
            throw new NetworkConfigException(this.getNetworkName(), e);
        }
    }

    @Override
    protected String getNetworkName() {
        return "Avocarrot";
    }

}
