package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import stubs.LocationServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 3 and the jobs that ride on its answer, through WzLocationClient, WzService and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLocationTest {

    private LocationServiceStub standIn;
    private WzService service;
    private WzLocationClient client;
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
        assertTrue("no location", ServiceHost.await(() -> {
            ServiceHost.simulateFix(116.4075, 39.9043);
            for (Object o : received) {
                if (o instanceof WzLocation) return true;
            }
            return false;
        }, 20000));
        for (Object o : received) {
            if (o instanceof WzLocation) return (WzLocation) o;
        }
        return null;
    }

    @Test
    public void locationCarriesPositionAddressPlaceAndTags() throws Exception {
        client = new WzLocationClient(ServiceHost.app(), fullOption());
        client.startLocation(listener);
        WzLocation location = firstLocation();
        assertEquals(116.4075, location.getLongitude(), 1e-6);
        assertEquals(39.9043, location.getLatitude(), 1e-6);
        assertEquals("Beijing", location.getCity());
        assertEquals("Chang'an Avenue", location.getStreet());
        assertEquals("Tallano Tower", location.getBuildingName());
        assertEquals("Tallano Tower", location.getScenario().getName());
        assertEquals("Workplace", location.getTags().get(0).getName());
    }
}
