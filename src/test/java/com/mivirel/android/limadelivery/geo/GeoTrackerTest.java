/*
 * Feeds simulated GPS fixes through Robolectric's LocationManager shadow into GeoTracker and
 * checks which fix it keeps. A newer but much less accurate fix is rejected, a fix more than two
 * minutes newer replaces the current one whatever its accuracy, and a fix more than two minutes
 * older is rejected. The listener fires only for accepted fixes. The test also checks that only
 * the enabled provider is listened to, and that stopping turns off GPS listening.
 */
package com.mivirel.android.limadelivery.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoTrackerTest {

    /**
     * Only latitude, accuracy and time vary while longitude stays fixed, so the latitude read back
     * tells which fix the tracker kept.
     */
    private static Location fix(double lat, float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-77.03);
        l.setAccuracy(accuracy);
        l.setTime(time);
        return l;
    }

    private static void send(LocationManager manager, Location location) {
        shadowOf(manager).simulateLocation(location);
        // Idling the main looper delivers the simulated location to the tracker's listener before
        // the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsTheBetterGpsFixAndSkipsDisabledProviders() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GeoTracker tracker = new GeoTracker(context);
        // An array cell lets the listener lambda count how often it is called.
        int[] calls = {0};
        tracker.addOnGPSLocationChanged(() -> calls[0]++);
        tracker.startListeningLocationUpdates();
        assertTrue(tracker.isListeningLocationOnGPS());
        assertFalse(tracker.isListeningLocationOnNetwork());

        long now = 1_000_000_000L;
        send(manager, fix(-12.10, 20, now));
        // Newer but far less accurate: kept out.
        send(manager, fix(-12.20, 500, now + 30_000));
        assertEquals(-12.10, tracker.getGPSLocation().getLatitude(), 1e-9);
        // More than two minutes newer: taken whatever its accuracy.
        send(manager, fix(-12.30, 500, now + 180_000));
        assertEquals(-12.30, tracker.getGPSLocation().getLatitude(), 1e-9);
        // Older by more than two minutes: kept out.
        send(manager, fix(-12.40, 5, now));
        assertEquals(-12.30, tracker.getGPSLocation().getLatitude(), 1e-9);
        // Two calls: the first fix, and the one 180_000 ms later. The two rejected fixes did not
        // notify the listener.
        assertEquals(2, calls[0]);

        tracker.stopListeningLocationUpdates();
        assertFalse(tracker.isListeningLocationOnGPS());
    }
}
