package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' location APIs, which hand on to Android's LocationManager.
 */
public final class LocationServices {

    public static final Api API = new Api();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

}
