/*
 * Robolectric tests that send one request through LocationManager.getInstance().location, using a
 * NativeLocation that reads the shadowed GPS provider. setUp grants both location permissions and
 * enables that provider. The listener stores longitude and latitude and releases a one-shot latch.
 * One test delivers a simulated fix and checks the listener, the shared point and that the
 * provider listener is removed. The other sends no fix and checks that the listener gets the
 * shared point's earlier values.
 */
package com.allezo.component_location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 2: one fix from Android's own provider through `NativeLocation`. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerNativeTest {
    private Application app;
    private ShadowLocationManager providers;
    /**
     * Index 0 holds the longitude and index 1 the latitude, in the order onLocation receives them.
     */
    private final double[] got = new double[2];
    private final CountDownLatch called = new CountDownLatch(1);
    private final ILocation.OnLocationListener listener = new ILocation.OnLocationListener() {
        @Override
        public void onLocation(double longitude, double latitude) {
            got[0] = longitude;
            got[1] = latitude;
            called.countDown();
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        providers = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        providers.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void fixIsDeliveredAndSourceStopped() throws Exception {
        LocationManager.getInstance().location(new NativeLocation(app, 1000), 10, listener);
        // One platform listener exists right after location() returns, before any fix has been
        // sent.
        assertEquals(1, providers.getLocationUpdateListeners().size());
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.5);
        fix.setLatitude(31.25);
        fix.setTime(System.currentTimeMillis());
        providers.simulateLocation(fix);
        // The fix's callback is queued on the main looper and only runs once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called.await(5, TimeUnit.SECONDS));
        assertEquals(121.5, got[0], 1e-9);
        assertEquals(31.25, got[1], 1e-9);
        // The shared point's x holds the longitude.
        assertEquals(121.5, LocationManager.getInstance().getLocation().x, 1e-9);
        assertTrue(providers.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noFixInTimeGivesLastPoint() throws Exception {
        // The point is shared by every request: (-1, -1) until a fix has come.
        PointD last = LocationManager.getInstance().getLocation();
        // Copied before the request, so the comparison uses the values from before it.
        double x = last.x, y = last.y;
        LocationManager.getInstance().location(new NativeLocation(app, 1000), 1, listener);
        assertEquals(1, providers.getLocationUpdateListeners().size());
        // No fix is simulated, so only the end of the time limit can release the latch.
        assertTrue(called.await(5, TimeUnit.SECONDS));
        assertEquals(x, got[0], 1e-9);
        assertEquals(y, got[1], 1e-9);
        // The request has ended: the source no longer listens.
        assertTrue(providers.getLocationUpdateListeners().isEmpty());
    }
}
