package com.bribetra.sdk.exception.config;

/**
 * No ad unit config was handed to MediationAdapter.configure at all.
 */
public class MissingAdUnitConfigException extends InvalidAdUnitConfigException {

    /**
     * Catching InvalidAdUnitConfigException also catches this case, because this is its subclass.
     */
    public MissingAdUnitConfigException(String networkName) {
        super(networkName, "missing.");
    }

}
