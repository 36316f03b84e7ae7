/*
 * Feeds synthetic fixes to CascadeFilter and its parts and checks the results. The cases are a
 * steady northward track, rejection of a sideways jump and of an incomplete fix, and a restart
 * after a long gap. Two further cases are a refused repeated time in PrimeFilter and blending in
 * LowPassFilter. Fixes are given as metres north of 30N 120E and converted to degrees with a fixed
 * metres-per-degree value. The shared filter keeps its state from one processLocationRecord call
 * to the next, so each test's opening drive sets up its later checks.
 */
package com.tallano.location.toolkit.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallano.location.toolkit.model.FLocation;

import org.junit.Test;

public class CascadeFilterTest {
    /**
     * On a sphere of radius 6371 km one degree of arc is about 111195 m, used here for latitude.
     */
    private static final double M_PER_DEG = 111195.0;

    // smoothFactor 0.5, speedBeta 3, accuracy limit 50 m; both stages: 50 m/s, 100 m, 20 m/s²,
    // model std 1, initial velocity std 10, reset after 10 s
    private final CascadeFilter filter = new CascadeFilter(0.5, 3, 50, 0,
            50, 100, 20, 50, 100, 20, 1, 10, 10, 1, 10, 10);

    /** A fix at t seconds, heading north at 10 m/s from 30N 120E. */
    private static FLocation fix(double t, double northMetres) {
        FLocation f = new FLocation();
        f.m_time = t;
        f.m_lat = 30 + northMetres / M_PER_DEG;
        f.m_lon = 120;
        f.m_pos_acc = 5;
        f.m_validFields = 1 | 2 | 16 | 32;
        return f;
    }

    private FLocation driveNorth(int seconds) {
        FLocation out = null;
        for (int i = 0; i <= seconds; i++) {
            // One fix per second, each 10 m further north, starting at t=1000, so driveNorth(30)
            // ends at 300 m and t=1030.
            out = filter.processLocationRecord(fix(1000 + i, 10 * i));
        }
        return out;
    }

    @Test
    public void straightTrackStaysOnTheLineAndSpeedSettles() {
        FLocation out = driveNorth(30);
        assertEquals(0, out.m_error);
        assertEquals(10, out.m_speed, 0.5);
        assertEquals(0, CascadeFilter.haversine_distance(out.m_lat, out.m_lon, fix(0, 300).m_lat, 120), 5);
        assertEquals(0, (out.m_lon - 120) * M_PER_DEG, 0.5);
        assertTrue(out.m_heading < 2 || out.m_heading > 358);
    }

    @Test
    public void outliersAndIncompleteFixesAreRejected() {
        driveNorth(20);
        FLocation jump = fix(1021, 210);
        // 500 m east at 30N needs the cos(30°) factor because a degree of longitude is shorter
        // there; one second after the last fix, this jump is far beyond the 50 m/s and 100 m
        // limits.
        jump.m_lon += 500 / (M_PER_DEG * Math.cos(Math.toRadians(30)));
        FLocation out = filter.processLocationRecord(jump);
        assertEquals(8, out.m_error);
        assertTrue(out.isValid(256));

        FLocation noTime = fix(1022, 220);
        noTime.m_validFields = 1 | 2 | 16;
        assertEquals(2, filter.processLocationRecord(noTime).m_error);
    }

    @Test
    public void gapBeyondResetLimitRestartsAtTheMeasurement() {
        driveNorth(10);
        // The last fix was at t=1010, so this 60 s gap exceeds the 10 s reset limit and the output
        // restarts at the 700 m measurement with zero speed.
        FLocation out = filter.processLocationRecord(fix(1070, 700));
        assertEquals(0, out.m_error);
        assertTrue(out.m_reset_flag);
        assertTrue(out.isValid(0x200));
        assertEquals(0, out.m_speed, 0);
        assertEquals(fix(0, 700).m_lat, out.m_lat, 1e-9);
    }

    @Test
    public void repeatedFixTimeIsRefusedAndKeepsTheEstimate() {
        PrimeFilter prime = new PrimeFilter(1, 10, 10);
        prime.ProcesRecord(fix(1000, 0), 50, 0);
        // the same time right after the (re)start gives the predict step no time to run
        assertEquals(2, prime.ProcesRecord(fix(1000, 0), 50, 0).m_error);
        // The next fix, one second later, is accepted and lands within 1e-4 degrees (about 11 m)
        // of the point 10 m north.
        assertEquals(fix(0, 10).m_lat, prime.ProcesRecord(fix(1001, 10), 50, 0).m_lat, 1e-4);
    }

    @Test
    public void lowPassBlendsAndRestartsAfterTimeGap() {
        LowPassFilter lp = new LowPassFilter(0.3, 5);
        // With factor 0.3 the first value 10 passes through unchanged, then 10 + 0.3 × (20 − 10) =
        // 13.
        assertEquals(10, lp.Update(10, 1), 1e-9);
        assertEquals(13, lp.Update(20, 2), 1e-9);
        // Time jumps from 2 to 8, a 6 s gap beyond the limit of 5, so the filter restarts at 40
        // with no blending.
        assertEquals(40, lp.Update(40, 8), 1e-9);
        lp.Reset(0.3);
        assertEquals(7, lp.Update(7, 9), 1e-9);
        LowPassFilter outOfRange = new LowPassFilter(2, 5); // falls back to factor 1
        outOfRange.Update(5, 1);
        // With factor 1 the output equals the latest input, 9.
        assertEquals(9, outOfRange.Update(9, 2), 1e-9);
    }
}
