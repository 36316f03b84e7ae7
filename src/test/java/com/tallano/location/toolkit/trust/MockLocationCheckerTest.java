/*
 * Checks that MockLocationChecker.isMockLocation and MockLocationDetector.getIsMocking agree on a
 * plain gps Location, where both return false, and again after setMock(true) on that same object,
 * where both return true.
 */
package com.tallano.location.toolkit.trust;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MockLocationCheckerTest {

    @Test
    public void mockProviderFixIsReportedByBothCheckers() {
        Context context = RuntimeEnvironment.getApplication();
        Location fix = new Location("gps");
        assertFalse(MockLocationChecker.isMockLocation(fix, context));
        assertFalse(MockLocationDetector.getIsMocking(fix, context));
        // setMock marks this same fix as mock, so the only difference between the two pairs of
        // checks is that flag.
        fix.setMock(true);
        assertTrue(MockLocationChecker.isMockLocation(fix, context));
        assertTrue(MockLocationDetector.getIsMocking(fix, context));
    }
}
