/*
 * Carries the failing adapter, the kind of failure and an optional message to load and event
 * listeners.
 */
package com.bribetra.sdk.mediation;

/**
 * A failure of one adapter, as its listeners receive it.
 */
public class AdapterError {

    public enum ErrorType {
        UNKNOWN,
        NO_MORE_INVENTORY
    }

    public final MediationAdapter adapter;
    public final ErrorType type;
    public final String message;

    public AdapterError(MediationAdapter adapter, ErrorType type) {
        // This form leaves message null, which listeners that concatenate it print as "null".
        this(adapter, type, null);
    }

    public AdapterError(MediationAdapter adapter, ErrorType type, String message) {
        this.adapter = adapter;
        this.type = type;
        this.message = message;
    }

}
