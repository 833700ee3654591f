package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider, on Android's LocationManager: a listener
 * gets the fixes of the enabled GPS and network providers, on the main looper.
 */
public final class FusedLocationProviderApi {

    /** The providers whose fixes a listener gets, and one of which the settings need enabled. */
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                                     LocationListener listener) {
        LocationManager manager = manager(client);
        android.location.LocationListener forward = listener::onLocationChanged;
        registered.put(listener, forward);
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                // Fixes arrive on the main looper here, while Play services delivers them on the
                // looper of the thread that asked.
                manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

}
