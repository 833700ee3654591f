package com.google.android.gms.common.api;

/**
 * Stand-in for Play services: the result of a call. The stand-in's calls complete at once, so the
 * callback is told when it is set.
 */
public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

}
