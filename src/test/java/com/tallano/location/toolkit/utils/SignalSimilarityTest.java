/*
 * Tests SimilarityUtil's Pearson and adjusted cosine comparisons of a wifi scan against the stored
 * last scan, and SmoothFilter's Bluetooth RSSI smoothing. The similarity methods leave their last
 * result in static fields, which the tests read after each call. Each case begins by setting the
 * stored scan.
 */
package com.tallano.location.toolkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallano.location.toolkit.model.BluetoothInfo;
import com.tallano.location.toolkit.wifi.AccessPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SignalSimilarityTest {

    /** A scan from pairs of bssid and rssi. */
    private static Vector<AccessPoint> scan(Object... bssidRssi) {
        Vector<AccessPoint> v = new Vector<>();
        for (int i = 0; i < bssidRssi.length; i += 2) {
            v.add(new AccessPoint((String) bssidRssi[i], "ap", (Integer) bssidRssi[i + 1], 2412, 1L));
        }
        return v;
    }

    @Test
    public void pearsonComparesScanWithTheStoredOne() {
        SimilarityUtil.setLastSimilarityWifiObservation(scan("a", -40, "b", -60));
        // Every AP is 10 lower than in the stored scan, so the two scans correlate perfectly.
        assertTrue(SimilarityUtil.isPearsonSimilarityWithLast(scan("a", -50, "b", -70)));
        assertEquals(1.0, SimilarityUtil.pearsonSimilarity, 1e-6);
        // "b" missing and "c" new both count as -100, so the scans barely correlate
        assertFalse(SimilarityUtil.isPearsonSimilarityWithLast(scan("a", -40, "c", -60)));
        // The order of strength is reversed, so the correlation is negative and the scan is
        // rejected.
        assertFalse(SimilarityUtil.isPearsonSimilarityWithLast(scan("a", -70, "b", -40)));
    }

    @Test
    public void adjustedCosineOfTwoScans() {
        SimilarityUtil.setLastSimilarityWifiObservation(scan("a", -40, "b", -60, "c", -80));
        SimilarityUtil.isCosineSimilarityWithLast(scan("a", -45, "b", -65, "c", -85));
        // The stored scan has a mean of -60, giving deviations of +20, 0 and -20; the new scan has
        // a mean of -65 and the same deviations, so the cosine is 1.
        assertEquals(1.0, SimilarityUtil.CosineSimilarity, 1e-6);
        SimilarityUtil.isCosineSimilarityWithLast(scan("a", -80, "b", -60, "c", -40));
        // The deviations are now -20, 0 and +20, the exact opposite, so the cosine is -1.
        assertEquals(-1.0, SimilarityUtil.CosineSimilarity, 1e-6);
        // deviations of half a unit from the mean count in full
        SimilarityUtil.setLastSimilarityWifiObservation(scan("a", -50, "b", -52));
        SimilarityUtil.isCosineSimilarityWithLast(scan("a", -40, "b", -41));
        assertEquals(1.0, SimilarityUtil.CosineSimilarity, 1e-6);
        // one AP against an empty stored scan: no spread on either side gives 0, as for Pearson
        SimilarityUtil.setLastSimilarityWifiObservation(null);
        SimilarityUtil.isCosineSimilarityWithLast(scan("a", -40));
        assertEquals(0, SimilarityUtil.CosineSimilarity, 0);
    }

    @Test
    public void bluetoothRssiIsSmoothedOnlyWithinThreeSeconds() {
        BluetoothInfo last = new BluetoothInfo();
        last.signalStrength = -80;
        last.timeMillis = 1000;
        // The readings are 3000 ms apart, and -77 equals 0.85 * -80 + 0.15 * -60 = -68 - 9.
        assertEquals(-77, SmoothFilter.getSmoothRssi(-60, 4000, last));
        // At 3001 ms the earlier reading is too old and the new value is returned as it is.
        assertEquals(-60, SmoothFilter.getSmoothRssi(-60, 4001, last));
        last.timeMillis = 0;
        // A last reading with time 0 is not used, even when it is only 1000 ms old.
        assertEquals(-60, SmoothFilter.getSmoothRssi(-60, 1000, last));
    }
}
