package com.bribetra.sdk.mediation;

/**
 * The code that the SDK's core hands to an adapter through setErrorCode; the Ogury adapters ignore
 * it.
 */
public class ErrorCode {
}
