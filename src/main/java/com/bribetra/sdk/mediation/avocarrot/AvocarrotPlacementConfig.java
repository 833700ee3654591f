/*
 * Parses an Avocarrot placement: the base PlacementConfig reads its shared fields, then the
 * placement id comes from the "p" entry, which the native and video adapters pass to the SDK
 * pools.
 */
package com.bribetra.sdk.mediation.avocarrot;

import com.bribetra.sdk.errors.config.PlacementConfigException;
import com.bribetra.sdk.mediation.PlacementConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class AvocarrotPlacementConfig extends PlacementConfig {

    public String placementId;

    public AvocarrotPlacementConfig(JSONObject json) throws PlacementConfigException {
        super(json);

        try {
            // A missing "p" makes getString throw, and the error is rethrown as a
            // PlacementConfigException tagged with the network name.
            this.placementId = json.getString("p");
        } catch (JSONException e) {
            throw new PlacementConfigException(this.getNetworkName(), e);
        }
    }

    @Override
    protected String getNetworkName() {
        return "Avocarrot";
    }

}
