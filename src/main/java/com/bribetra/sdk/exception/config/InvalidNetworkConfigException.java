package com.bribetra.sdk.exception.config;

/**
 * A network's config, as handed to MediationProvider.initialize, lacks a value or holds a wrong one.
 */
public class InvalidNetworkConfigException extends Exception {

    public InvalidNetworkConfigException(String networkName, Throwable cause) {
        // The message names only the network; the cause says what was wrong.
        super("Invalid " + networkName + " network config.", cause);
    }

}
