package com.bribetra.sdk.model;

/**
 * An error that the SDK's core handled and tells each provider of through onHandledError.
 */
public class HandledError {
}
