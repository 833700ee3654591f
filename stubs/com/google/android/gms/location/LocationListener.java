package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services: told each location fix.
 */
public interface LocationListener {

    void onLocationChanged(Location location);

}
