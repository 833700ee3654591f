package com.google.android.gms.location;

/**
 * Stand-in for Play services: the location requests whose settings are to be checked.
 */
public final class LocationSettingsRequest {

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }

}
