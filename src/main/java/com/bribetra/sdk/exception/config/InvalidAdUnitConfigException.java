package com.bribetra.sdk.exception.config;

/**
 * An ad unit's config, as handed to MediationAdapter.configure, lacks a value or holds a wrong one.
 */
public class InvalidAdUnitConfigException extends Exception {

    public InvalidAdUnitConfigException(String networkName, String message) {
        // The message reads "Invalid <network> ad unit config: <message>".
        super("Invalid " + networkName + " ad unit config: " + message);
    }

    public InvalidAdUnitConfigException(String networkName, Throwable cause) {
        // The message names only the network; the cause says what was wrong.
        super("Invalid " + networkName + " ad unit config.", cause);
    }

}
