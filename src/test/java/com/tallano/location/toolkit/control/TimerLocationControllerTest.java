/*
 * Checks TimerLocationController, driven one tick per upload call. One test covers whether GNSS
 * listening starts ahead of a report, depending on the constructor's GNSS flag. The other checks
 * what a single report built from shadow Wi-Fi, cell and GNSS data holds. Robolectric shadows
 * supply the location manager, the Wi-Fi scan results and connection info, and the cell list, and
 * a LocationListener2 collects the reports. The tick counts follow from the interval divided by
 * 250 ms, as in 31000 giving 124.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tallano.location.toolkit.cell.CellCollectorTest;
import com.tallano.location.toolkit.cell.CellTracker;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationReport2;
import com.tallano.location.toolkit.model.StringFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerLocationControllerTest {

    /** A long interval starts GNSS listening ahead of the report only when GNSS is enabled. */
    @Test
    public void gnssIsStartedAheadOfLongIntervalOnlyWhenEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the second flag false the controller must register no location listener at all,
        // even after the tick where GNSS would otherwise start.
        TimerLocationController controller = new TimerLocationController(app, false, false, null, false);
        LocationOption option = new LocationOption();
        option.interval = 31000; // 124 ticks; GNSS would start after tick 104
        controller.setRequest(new StringFields());
        controller.start(3600000, 3600000, option);
        // 110 uploads pass tick 104 but stay short of the report at tick 124, the window in which
        // an early GNSS start would show.
        for (int i = 0; i < 110; i++) {
            controller.upload();
        }
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.stop();

        // Enabled, with 30 s (120 ticks): stopped after the report, started again ahead of the next.
        controller = new TimerLocationController(app, false, true, null, false);
        // 30000 / 250 gives the 120 ticks, and the GNSS window opens 20 ticks earlier at tick 100,
        // just as 124 - 20 gave 104 above.
        option.interval = 30000;
        controller.setRequest(new StringFields());
        controller.start(3600000, 3600000, option);
        // The 120th upload is the report, and the check below expects the listener to be removed
        // right after it.
        for (int i = 0; i < 120; i++) {
            controller.upload();
        }
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // 110 more ticks pass tick 100 of the next interval, so the listener must be back before
        // that interval's report at tick 120.
        for (int i = 0; i < 110; i++) {
            controller.upload();
        }
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.stop();
    }

    /** Wifi scan, cells and a GNSS fix from the shadows end up in the report the tracker hands on. */
    @Test
    public void reportHoldsWifiCellsAndFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // CellTracker is a process-wide singleton: bind it to this test's telephony.
        ReflectionHelpers.setStaticField(CellTracker.class, "instance", null);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Two access points: a weak one at -70 on 2412 MHz and a strong one at -40 on 5180 MHz.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("weak", "00:00:00:00:00:01", "", -70, 2412),
                ShadowScanResult.newInstance("strong", "00:00:00:00:00:02", "", -40, 5180)));
        WifiInfo connected = ShadowWifiInfo.newInstance();
        // The connected BSSID is the weak access point, so it reaches the report only if the
        // connected entry is kept outside the count limit.
        shadowOf(connected).setBSSID("00:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(connected);
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(CellCollectorTest.twoCells());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final List<LocationReport> reports = new ArrayList<>();
        TimerLocationController controller = new TimerLocationController(app, true, true, new LocationListener2() {
            public void start() {
            }

            public void onLocation(LocationReport report) {
                reports.add(report);
            }

            public void stop() {
            }
        }, false);
        LocationOption option = new LocationOption();
        // With a limit of one the report still holds two entries, the strongest scan result first
        // and then the connected one, as asserted below.
        option.wifiListMaxCount = 1; // the number of access points kept
        controller.setRequest(new StringFields());
        controller.start(3600000, 3600000, option);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // Idling the main looper lets any posted location delivery run before upload builds the
        // report.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        controller.upload();
        controller.stop();

        assertEquals(1, reports.size());
        LocationReport2 report = reports.get(0).location;
        assertEquals(31.2, report.gnss.point.latitude, 1e-9);
        assertEquals(2, report.wifis.size());
        assertEquals("00:00:00:00:00:02", report.wifis.get(0).macAddress);
        // The scan gave -40 dBm, and the report stores it as 40 with the sign dropped.
        assertEquals(40, report.wifis.get(0).signalStrength);
        assertFalse(report.wifis.get(0).connected);
        assertEquals("00:00:00:00:00:01", report.wifis.get(1).macAddress);
        assertTrue(report.wifis.get(1).connected);
        assertEquals(2, report.cellulars.size());
        // The cell ids and the strength of 80 come from CellCollectorTest.twoCells, in the order
        // that list gives.
        assertEquals(200, report.cellulars.get(0).cellId);
        assertEquals(80, report.cellulars.get(0).signalStrength);
        assertEquals(300, report.cellulars.get(1).cellId);
    }
}
