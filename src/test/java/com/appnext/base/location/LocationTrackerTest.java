/*
 * Checks LocationTracker against Robolectric's simulated LocationManager, with ContextHolder
 * pointing at the test application. Every location and error string the callback receives goes
 * into one list in arrival order, so each test can compare exactly what arrived. The cases cover a
 * missing permission, a single fix that ends the updates, both providers switched off, a stop
 * before any fix, and how the static last known location picks among providers by accuracy.
 */
package com.appnext.base.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    /**
     * Holds Location objects and error strings together, so one assertEquals checks both kinds and
     * their order.
     */
    private final List<Object> received = new ArrayList<>();
    /**
     * A fresh tracker per test, because JUnit creates a new test object for each test method.
     */
    private final LocationTracker tracker = new LocationTracker();
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // init takes no context, so the application is handed in through ContextHolder before any
        // tracker call.
        ContextHolder.setContext(app);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        tracker.setCallback(new LocationTracker.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                received.add(location);
            }

            @Override
            public void onError(String error) {
                received.add(error);
            }
        });
    }

    /**
     * Every fix has the same coordinates; only provider and accuracy vary, and accuracy is the
     * value the last test compares.
     */
    private static Location fix(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setAccuracy(accuracy);
        return location;
    }

    private void simulate(Location location) {
        // idle() runs whatever the simulated fix posted to the main looper, so the callbacks have
        // run by the time simulate returns.
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutPermissionThereIsNoLocation() {
        // A last known GPS fix exists, yet with no permission granted the test expects only the
        // error and a null last known location.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 10));
        tracker.init();
        assertEquals(Arrays.asList("no location permissions"), received);
        assertNull(LocationTracker.getLastKnownLocation());
    }

    @Test
    public void oneFixReachesTheCallbackAndEndsTheUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tracker.init();
        // Registered update listeners show that init asked for updates once fine location was
        // granted.
        assertTrue(!locations.getRequestLocationUpdateListeners().isEmpty());

        Location location = fix(LocationManager.GPS_PROVIDER, 5);
        simulate(location);
        assertEquals(1, received.size());
        // Compared by toString, so a Location with the same fields passes even if it is a
        // different instance.
        assertEquals(location.toString(), received.get(0).toString());
        // No listeners remain after the first fix: a single fix ends the updates.
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationSettingsOffGiveTheStatusMessage() {
        // Coarse location alone is granted, so the expected error comes from both providers being
        // off rather than from a missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tracker.init();
        assertEquals(Arrays.asList("Location settings are not satisfied."), received);
    }

    @Test
    public void stopBeforeTheFixGivesNoCallback() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tracker.init();
        // stop right after init has to unregister the listener and also keep the later fix from
        // reaching the callback.
        tracker.stop();
        simulate(fix(LocationManager.GPS_PROVIDER, 5));
        assertEquals(0, received.size());
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void lastKnownLocationIsTheMostAccurateOfTheEnabledProviders() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location gps = fix(LocationManager.GPS_PROVIDER, 20);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 5);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        // GPS has accuracy 20 and network 5; with network enabled its 5 wins, a smaller accuracy
        // radius meaning the more accurate fix.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A delta of 0 demands an exact match; since both fixes share coordinates, accuracy is
        // what shows which one was chosen.
        assertEquals(network.getAccuracy(), LocationTracker.getLastKnownLocation().getAccuracy(), 0);

        // With network disabled the GPS fix is returned although the network fix is still stored,
        // so disabled providers are skipped.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(gps.getAccuracy(), LocationTracker.getLastKnownLocation().getAccuracy(), 0);
    }

}
