/*
 * Robolectric tests of WzLocationClient bound to a real WzService instance, with
 * LocationServiceStub answering its HTTP calls on loopback. setUp starts that server, sets the app
 * key meta-data, grants permissions and binds the service. tearDown destroys the client, then the
 * service, then stops the server. The shared listener appends every location and every error to
 * one list in arrival order, which the helpers scan by type or error code and the tests count. The
 * cases cover what a location carries and keeps when copied, each error code, events, the cached
 * last location, the fast first answer, silence after onDestroy, and the LocationManager component
 * answered by the service.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.allezo.component_location.LocationManager;
import com.allezo.component_location.PointD;

import stubs.LocationServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 3 and the jobs that ride on its answer, through WzLocationClient, WzService and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLocationTest {

    private LocationServiceStub standIn;
    private WzService service;
    private WzLocationClient client;
    /**
     * Holds WzLocation and WzException objects together, so a size check counts every callback of
     * either kind.
     */
    private final List<Object> received = new ArrayList<>();

    private final WzLocationListener listener = new WzLocationListener() {
        @Override
        public void onLocationReceived(WzLocation location) {
            received.add(location);
        }

        @Override
        public void onLocationError(WzException e) {
            received.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        standIn = ServiceHost.startStandIn();
        ServiceHost.setAppKey("test-key");
        ServiceHost.grantLocation();
        service = ServiceHost.bindService();
    }

    @After
    public void tearDown() throws Exception {
        // client stays null in the test that only uses LocationManager.
        if (client != null) {
            client.onDestroy();
        }
        service.onDestroy();
        standIn.stop();
    }

    private static WzLocationClientOption fullOption() {
        WzLocationClientOption option = new WzLocationClientOption();
        option.setNeedPosition(true);
        option.setNeedAddress(true);
        option.setNeedTag(true);
        option.setInterval(2000);
        return option;
    }

    private WzLocation firstLocation() throws Exception {
        // A fix is simulated on every poll rather than once, so a provider listener that the
        // service registers later still receives one. Polling stops at the first WzLocation or
        // after 20000 ms.
        assertTrue("no location", ServiceHost.await(() -> {
            ServiceHost.simulateFix(116.4075, 39.9043);
            for (Object o : received) {
                if (o instanceof WzLocation) return true;
            }
            return false;
        }, 20000));
        for (Object o : received) {
            // Returns the earliest location received, even if more have arrived since.
            if (o instanceof WzLocation) return (WzLocation) o;
        }
        return null;
    }

    @Test
    public void locationCarriesPositionAddressPlaceAndTags() throws Exception {
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        // the listener set beforehand serves the call without one
        client.setLocationListener(listener);
        client.startLocation();
        WzLocation location = firstLocation();
        assertEquals(116.4075, location.getLongitude(), 1e-6);
        assertEquals(39.9043, location.getLatitude(), 1e-6);
        assertEquals("Beijing", location.getCity());
        assertEquals("Chang'an Avenue", location.getStreet());
        assertEquals("Tallano Tower", location.getBuildingName());
        assertEquals("Tallano Tower", location.getScenario().getName());
        assertEquals("Workplace", location.getTags().get(0).getName());

        // A copy through a parcel, as an intent or binder makes it, or through clone keeps it all.
        Parcel parcel = Parcel.obtain();
        location.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from the end
        // of what was written.
        parcel.setDataPosition(0);
        for (WzLocation copy : new WzLocation[]{WzLocation.CREATOR.createFromParcel(parcel), location.clone()}) {
            assertEquals(39.9043, copy.getLatitude(), 1e-6);
            assertEquals("Beijing", copy.getCity());
            assertEquals("Tallano Tower", copy.getBuildingName());
            assertEquals("Tallano Tower", copy.getScenario().getName());
            assertEquals("Workplace", copy.getTags().get(0).getName());
        }
    }

    private boolean errorArrived(int code) {
        for (Object o : received) {
            if (o instanceof WzException && ((WzException) o).getErrorCode() == code) return true;
        }
        return false;
    }

    private boolean standInGotLocationRequest() {
        for (String request : LocationServiceStub.RECEIVED) {
            // Request text starts with the method and path, so this matches a POST to the tracks
            // path whose text names gnss.
            if (request.startsWith("POST /location/hub/v1/tracks") && request.contains("\"gnss\"")) return true;
        }
        return false;
    }

    @Test
    public void withoutContextOrAppKeyNothingIsAsked() throws Exception {
        new WzLocationClient(null).startLocation(listener);
        // This is asserted without waiting, so the 1005 error for a null context arrives during
        // startLocation itself.
        assertTrue(errorArrived(1005));

        // The meta-data bundle is replaced with one that lacks the key, and earlier requests are
        // cleared so that only this client's requests are counted.
        ServiceHost.setAppKey(null);
        LocationServiceStub.RECEIVED.clear();
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.startLocation(listener);
        assertFalse(ServiceHost.await(this::standInGotLocationRequest, 4000));
        // The single entry is the 1005 error from above, so the client without an app key produced
        // no callback at all.
        assertEquals(1, received.size());
    }

    @Test
    public void serviceFailuresArriveAsErrorCodes() throws Exception {
        // No fix and no known access point or cell: the service answers 404, which the client gives as 1010.
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.startLocation(listener);
        assertTrue(ServiceHost.await(() -> errorArrived(1010), 20000));

        // Offline: the report is kept and the client hears 2001.
        ConnectivityManager cm = (ConnectivityManager) ServiceHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The same client is still running after the 1010 error, so no new startLocation is needed
        // for the next answer.
        assertTrue(ServiceHost.await(() -> errorArrived(2001), 20000));
    }

    @Test
    public void withoutLocationPermissionTheClientHears1001() throws Exception {
        // Revokes the location permissions that setUp granted.
        shadowOf(ServiceHost.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.startLocation(listener);
        assertTrue(ServiceHost.await(() -> errorArrived(1001), 20000));
    }

    @Test
    public void eventsOfTheAnswerReachTheEventListener() throws Exception {
        final List<WzEvent> events = new ArrayList<>();
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.setEventListener(events::addAll);
        client.startLocation(listener);
        firstLocation();
        assertTrue(ServiceHost.await(() -> !events.isEmpty(), 5000));
        assertEquals("Entered Tallano Tower", events.get(0).getName());
    }

    @Test
    public void lastKnownLocationIsTheLastReceivedThenTheCachedAnswerForAnHour() throws Exception {
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        // Before any answer the client returns a location object with latitude 0, not null.
        assertEquals(0, client.getLastKnownLocation().getLatitude(), 0);
        client.startLocation(listener);
        WzLocation location = firstLocation();
        assertEquals(location.getLatitude(), client.getLastKnownLocation().getLatitude(), 0);

        // A second client reads the answer the first one received, so the cache outlives the
        // client that stored it.
        WzLocationClient another = new WzLocationClient(ServiceHost.app(), fullOption());
        assertEquals("Beijing", another.getLastKnownLocation().getCity());
        // Backdates the stored timestamp by 2 × 3600000 ms, which is two hours and past the hour
        // limit; commit writes it before the next read.
        ServiceHost.app().getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE).edit()
                .putLong("cached_location_timestamp", System.currentTimeMillis() - 2 * 3600000L).commit();
        assertEquals("", another.getLastKnownLocation().getCity());
        // tearDown only destroys client, so this second client is destroyed here.
        another.onDestroy();
    }

    @Test
    public void fastLocationDeliversTheCachedAnswerBeforeAskingTheService() throws Exception {
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.startLocation(listener);
        firstLocation();
        client.onDestroy();

        received.clear();
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.startLocation(listener);
        // Checked with no waiting, so the cached building arrives inside startLocation, before the
        // service has answered.
        assertEquals(1, received.size());
        assertEquals("Tallano Tower", ((WzLocation) received.get(0)).getBuildingName());
    }

    @Test
    public void noCallbackArrivesAfterOnDestroy() throws Exception {
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.startLocation(listener);
        firstLocation();
        client.onDestroy();
        int count = received.size();
        assertFalse(ServiceHost.await(() -> {
            ServiceHost.simulateFix(116.4075, 39.9043);
            return received.size() > count;
        }, 5000));
        // One unbound connection shows that onDestroy released the binding to the service.
        assertEquals(1, shadowOf(ServiceHost.app()).getUnboundServiceConnections().size());
    }

    @Test
    public void appComponentGetsTheServicesCoordinates() throws Exception {
        final AtomicReference<double[]> point = new AtomicReference<>();
        // Uses the component's Context overload with limit 20; its callback gets the longitude,
        // then the latitude.
        LocationManager.getInstance().location(ServiceHost.app(), 20,
                (longitude, latitude) -> point.set(new double[]{longitude, latitude}));
        assertTrue(ServiceHost.await(() -> {
            ServiceHost.simulateFix(116.4075, 39.9043);
            return point.get() != null;
        }, 25000));
        assertEquals(116.4075, point.get()[0], 1e-6);
        assertEquals(39.9043, point.get()[1], 1e-6);
        PointD last = LocationManager.getInstance().getLocation();
        assertNotNull(last);
        // The shared point's y holds the latitude.
        assertEquals(39.9043, last.y, 1e-6);
    }
}
