/*
 * Runs one Robolectric test that first prepares what Android gives an app embedding the SDK. That
 * setup is app-key meta-data in the package's application info, both location permissions, and a
 * created WzService whose binder answers bindService. It must be done before the client exists,
 * because the constructor binds at once. The test then asks WzLocationClient for one location. The
 * first answer, location or error, goes into a one-element array while the loop feeds simulated
 * GPS reports and drains the main looper. Once the answer arrives or 30 s pass, the client is
 * stopped and destroyed and the outcome is printed.
 */
package com.tallano.location.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.tallano.location.WzException;
import com.tallano.location.WzLocation;
import com.tallano.location.WzLocationClient;
import com.tallano.location.WzLocationClientOption;
import com.tallano.location.WzLocationListener;
import com.tallano.location.WzService;
import com.tallano.location.WzTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The short example: an app asks the SDK for one location and prints it. Robolectric stands for
 * Android, the host: the first block does only what Android does for an app that embeds the SDK.
 * The location service is the stand-in (stubs/), started beforehand; the system property
 * tallano.location.server points the SDK at it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    @Test
    public void askForOneLocation() throws Exception {
        // --- the host's part ---
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.tallano.location.appkey", "example-app-key");
        // Writing into the mutable package info makes later PackageManager lookups of this
        // package's application info return this meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not create services on bindService; the binder registered here for this
        // component is what the client's connection receives.
        WzService service = Robolectric.setupService(WzService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WzService.class),
                service.onBind(new Intent(app, WzService.class)));

        // --- the app's part: the SDK as an app uses it ---
        WzLocationClientOption option = new WzLocationClientOption();
        option.setNeedPosition(true);
        option.setNeedAddress(true);
        option.setNeedTag(true);
        option.setInterval(2000);
        // A one-element array lets the anonymous listener store a result from inside; it ends up
        // holding a WzLocation, a WzException or nothing.
        final Object[] result = new Object[1];
        WzLocationClient client = new WzLocationClient(app, option);
        // If the option enables fast location, a cached location can reach the listener during
        // this call, before the request is queued.
        client.startLocation(new WzLocationListener() {
            @Override
            public void onLocationReceived(WzLocation location) {
                result[0] = location;
            }

            @Override
            public void onLocationError(WzException e) {
                result[0] = e;
            }
        });

        // --- the host again: the device's GNSS receiver reports a fix while Android's main loop runs ---
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(116.4075);
            fix.setLatitude(39.9043);
            fix.setAccuracy(8);
            fix.setTime(System.currentTimeMillis());
            // Both timestamps are taken now, so each simulated report carries the current time.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // Runs everything queued on the main looper, where location updates and the client's
            // service replies are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            // Pausing lets the client's send worker, which polls the binding every 500 ms, make
            // progress between rounds.
            Thread.sleep(100);
        }
        client.stopLocation();
        // onDestroy removes pending handler messages, so nothing is written to result after this
        // point.
        client.onDestroy();

        if (result[0] instanceof WzLocation) {
            WzLocation location = (WzLocation) result[0];
            System.out.println("location: longitude " + location.getLongitude() + ", latitude " + location.getLatitude()
                    + ", accuracy " + location.getAccuracy() + " m");
            System.out.println("address: " + location.getAddress() + " (" + location.getCountry() + ", "
                    + location.getProvince() + ", " + location.getCity() + ", " + location.getDistrict() + ", "
                    + location.getStreet() + " " + location.getHouseNumber() + ")");
            System.out.println("building: " + location.getBuildingName());
            // getTags is null, not empty, when the answer carried no tags.
            if (location.getTags() != null) {
                for (WzTag tag : location.getTags()) {
                    System.out.println("tag: " + tag.getName());
                }
            }
        } else if (result[0] instanceof WzException) {
            WzException e = (WzException) result[0];
            System.out.println("error " + e.getErrorCode() + ": " + e.getErrorMessage());
        } else {
            System.out.println("no answer within 30 s: is the stand-in running? (java stubs/LocationServiceStub.java)");
        }
    }
}
