/*
 * Parses one ad unit's JSON for this network: the base class reads the shared fields and this
 * class adds an optional ad unit id.
 */
package com.bribetra.sdk.mediation.ogury;

import com.bribetra.sdk.exception.config.InvalidAdUnitConfigException;
import com.bribetra.sdk.mediation.AdUnitConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class OguryAdUnitConfig extends AdUnitConfig {

    public String adUnitId = null;

    @Override
    protected final String getNetworkName() {
        return "Ogury";
    }

    public OguryAdUnitConfig(JSONObject adUnitConfig) throws InvalidAdUnitConfigException {
        super(adUnitConfig);

        try {
            // The "aui" key is optional and leaves adUnitId null when absent; a value getString
            // cannot read is rethrown as an invalid ad unit config.
            if (adUnitConfig.has("aui")) {
                this.adUnitId = adUnitConfig.getString("aui");
            }
        } catch (JSONException e) {
            throw new InvalidAdUnitConfigException("Ogury", e);
        }
    }

}
