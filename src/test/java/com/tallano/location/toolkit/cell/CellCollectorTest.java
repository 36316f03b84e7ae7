/*
 * Robolectric tests of how cells are gathered from a shadowed platform TelephonyManager into
 * CellInfoBase entries. setUp grants location and phone-state permissions. twoCells supplies an
 * unregistered LTE cell, a registered GSM cell at -80 dBm, and a GSM cell with no cell id.
 * CellCollector.collectCells must put the registered cell first and drop the one without an id.
 * When the list is empty, it must fall back to the serving cell and the operator code. The
 * toolkit's TelephonyManager.getAllCellInfo must return the collected cells followed by the
 * serving cell.
 */
package com.tallano.location.toolkit.cell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tallano.location.toolkit.model.CellInfoBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellCollectorTest {
    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // This is the shadow of the platform service; the toolkit class with the same name is
        // written out in full below.
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    /** Two cells from the platform plus one without a cell id: registered cell first, bad one dropped. */
    public static List<CellInfo> twoCells() {
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setTac(7).setCi(300).build()).build();
        CellInfo gsm = CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("01")
                        .setLac(100).setCid(200).build())
                .setCellSignalStrength(new CellSignalStrengthGsm(-80, 0, 0)).build();
        CellInfo noCid = CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("01")
                        .setLac(100).build()).build();
        // A mutable list in the order LTE, GSM, then GSM without an id; the asserts show that the
        // output does not keep this order.
        return new ArrayList<>(Arrays.asList(lte, gsm, noCid));
    }

    @Test
    public void cellsFromAllCellInfo() {
        telephony.setAllCellInfo(twoCells());
        List<CellInfoBase> cells = CellCollector.collectCells(new CellTracker(app));
        assertEquals(2, cells.size());
        // The GSM cell comes first although it is second in the input, because it is the
        // registered one; its network code "01" becomes the number 1.
        CellInfoBase gsm = cells.get(0);
        assertEquals("gsm", gsm.radioType);
        assertEquals(460, gsm.mobileCountryCode);
        assertEquals(1, gsm.mobileNetworkCode);
        assertEquals(100, gsm.locationAreaCode);
        assertEquals(200, gsm.cellId);
        assertEquals(-80, gsm.signalDbm);
        assertEquals("lte", cells.get(1).radioType);
        // For LTE, the tracking area code fills locationAreaCode and the ci fills cellId.
        assertEquals(7, cells.get(1).locationAreaCode);
        assertEquals(300, cells.get(1).cellId);
    }

    @Test
    public void singleCellFallback() {
        // Clears CellTracker's static instance, so the shared tracker is built anew during this
        // test rather than carried over from another.
        ReflectionHelpers.setStaticField(CellTracker.class, "instance", null);
        // An empty list makes the collector use the serving cell location instead.
        telephony.setAllCellInfo(new ArrayList<CellInfo>());
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(10, 20);
        telephony.setCellLocation(location);
        // The operator string splits after three digits: 460 is the country code and "02" gives
        // network code 2.
        telephony.setNetworkOperator("46002");
        List<CellInfoBase> cells = CellCollector.collectCells(new CellTracker(app));
        assertEquals(1, cells.size());
        assertEquals("gsm", cells.get(0).radioType);
        assertEquals(460, cells.get(0).mobileCountryCode);
        assertEquals(2, cells.get(0).mobileNetworkCode);
        assertEquals(10, cells.get(0).locationAreaCode);
        assertEquals(20, cells.get(0).cellId);
        // The shared tracker, first asked for by the tracker above, reads the cell as well.
        assertEquals(20, CellTracker.getInstance(app).getGsmCell().getCellID());
    }

    /** 004's TelephonyManager: the scanned cells in the source's order, then the serving snapshot. */
    @Test
    public void telephonyManagerAppendsServingCell() {
        telephony.setAllCellInfo(twoCells());
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(10, 20);
        telephony.setCellLocation(location);
        telephony.setNetworkOperator("46002");
        List<CellInfoBase> cells = com.tallano.location.toolkit.telephony.TelephonyManager
                .getAllCellInfo(app, new CellTracker(app));
        // Three entries: the registered GSM cell (200), the LTE cell (300), then the serving cell
        // (20) with network code 2 from the operator; the cell without an id is absent.
        assertEquals(3, cells.size());
        assertEquals(200, cells.get(0).cellId);
        assertEquals(300, cells.get(1).cellId);
        assertEquals(20, cells.get(2).cellId);
        assertEquals(2, cells.get(2).mobileNetworkCode);
    }
}
