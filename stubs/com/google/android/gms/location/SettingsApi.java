package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' location settings check, on Android's LocationManager: the settings
 * are satisfied when the GPS or the network provider is enabled.
 */
public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = FusedLocationProviderApi.manager(client);
        boolean enabled = false;
        // Any one enabled provider passes whatever the request asks, unlike Play services.
        for (String provider : FusedLocationProviderApi.PROVIDERS) {
            enabled |= manager.isProviderEnabled(provider);
        }
        Status status = enabled ? Status.RESULT_SUCCESS
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied.");
        return new PendingResult<>(new LocationSettingsResult(status));
    }

}
