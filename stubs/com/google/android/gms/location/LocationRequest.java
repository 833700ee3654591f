package com.google.android.gms.location;

/**
 * Stand-in for Play services: how often locations are wanted. The stand-in asks Android's
 * providers at the interval; the fastest interval and the priority have no effect on them.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

}
