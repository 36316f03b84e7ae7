package com.tallano.location;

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

import com.tallano.location.toolkit.task.HttpPostTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.LocationServiceStub;

/**
 * The host's part in the service tests: what Android does for an app that embeds the SDK (the app
 * key meta-data, permissions, binding WzService, a GNSS fix), and the stand-in service on loopback.
 */
public final class ServiceHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setAppKey(String key) {
        Application app = app();
        Bundle metaData = new Bundle();
        if (key != null) {
            metaData.putString("com.tallano.location.appkey", key);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
    }

    /** Creates WzService as Android would and hands its binder to every bindService call. */
    public static WzService bindService() {
        WzService service = Robolectric.setupService(WzService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), WzService.class), service.onBind(new Intent(app(), WzService.class)));
        return service;
    }

    public static void simulateFix(double longitude, double latitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Starts the stand-in on a free loopback port and points the SDK's addresses at it. */
    public static LocationServiceStub startStandIn() throws Exception {
        Path stubs = Paths.get("stubs");
        LocationServiceStub server = LocationServiceStub.start(0, stubs.resolve("places.json"), stubs.resolve("updates"));
        System.setProperty(HttpPostTask.SERVER_SETTING, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
