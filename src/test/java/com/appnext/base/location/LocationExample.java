/*
 * Runs under Robolectric, so the location service, the permission grant and the main looper are
 * all simulated. For each of two latitudes the loop restarts the tracker, injects a fix and drains
 * the main looper so that the callback has printed before the next round. At the end it prints the
 * tracker's static last known location.
 */
package com.appnext.base.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part: hands its context in, lets the user grant the location permission, and asks the
 * tracker for a location twice, the device giving a fix each time.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        // Fine location is granted before init; LocationTrackerTest expects init without any
        // permission to report an error instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        LocationTracker tracker = new LocationTracker();
        tracker.setCallback(new LocationTracker.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                System.out.println("onLocation " + location);
            }

            @Override
            public void onError(String error) {
                System.out.println("onError " + error);
            }
        });
        // These are only the two latitudes injected; longitude and the 8 m accuracy stay the same
        // in both rounds.
        for (double latitude : new double[] {48.8566, 45.764}) {
            tracker.init();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(2.35);
            fix.setAccuracy(8);
            shadowOf(manager).simulateLocation(fix);
            // Idling runs what the simulated fix posted to the main looper, so the fix reaches the
            // callback before the next init.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Last known location: " + LocationTracker.getLastKnownLocation());
    }

}
