/*
 * Robolectric tests for the trust and emulator scores and for the root checks. The emulator test
 * first shows that the phone permission changes nothing on the plain Robolectric device. It then
 * sets four telephony values on the TelephonyManager that each detector holds, plus a generic
 * brand, and expects both scores to fall by exactly 40. A second test turns the permission off and
 * isolates the brand check, and a third expects zero root scores and a debuggable verdict once the
 * build tags read test-keys.
 */
package com.tallano.location.toolkit.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Job 13: trust scores of the device against one with emulator traits, and the root checks. */
@RunWith(RobolectricTestRunner.class)
public class TrustDetectorTest {

    @Test
    public void emulatorTraitsLowerBothScores() {
        Application app = RuntimeEnvironment.getApplication();
        // Without phone permission only the telephony checks stay silent; the others still run.
        ShadowTelephonyManager phoneState = Shadows.shadowOf(EmulatorDetector.getTelephonyManager(app));
        phoneState.setReadPhoneStatePermission(false);
        float noPhonePermission = EmulatorDetector.getScoreForAntiEmulator(app);
        phoneState.setReadPhoneStatePermission(true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        float device = TrustDetector.getTrustScore(app);
        assertEquals(device, EmulatorDetector.getScoreForAntiEmulator(app), 0);
        // Equal scores with and without the phone permission show that no telephony check fires on
        // the unmodified device; a delta of 0 makes every float comparison here exact.
        assertEquals(device, noPhonePermission, 0);
        // Keeps the starting score above 40, so the later drop of 40 still leaves a positive
        // value.
        assertTrue(device > 40);

        // Both detectors keep the TelephonyManager of the first context they saw.
        for (ShadowTelephonyManager phone : new ShadowTelephonyManager[]{
                Shadows.shadowOf(TrustDetector.getTelephonyManager(app)),
                Shadows.shadowOf(EmulatorDetector.getTelephonyManager(app))}) {
            phone.setLine1Number("15555215554");
            phone.setDeviceId("000000000000000");
            phone.setSubscriberId("310260000000000");
            phone.setNetworkOperatorName("Android");
        }
        // With 100 / 12 taken as an integer (8), the four telephony values and this brand give 5 *
        // 8 = 40.
        ShadowBuild.setBrand("generic");
        // Five checks of weight 1 fire: 5 * (100 / 12) points.
        assertEquals(device - 40, TrustDetector.getTrustScore(app), 0);
        assertEquals(device - 40, EmulatorDetector.getScoreForAntiEmulator(app), 0);
    }

    /** Without phone permission the telephony checks stay silent and the later checks still count. */
    @Test
    public void trustScoreWithoutPhonePermissionKeepsLaterChecks() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = Shadows.shadowOf(TrustDetector.getTelephonyManager(app));
        phone.setReadPhoneStatePermission(false);
        float device = TrustDetector.getTrustScore(app);
        ShadowBuild.setBrand("generic");
        float generic = TrustDetector.getTrustScore(app);
        // The permission is switched back on before the assertion, so a failing assert does not
        // leave it off.
        phone.setReadPhoneStatePermission(true);
        // Only the brand check differs between the two scores, so the drop is one check of 8
        // points.
        assertEquals(device - 8, generic, 0);
    }

    @Test
    public void noSuBinaryMeansNoRootButTestKeysShowADebuggableBuild() {
        assertEquals(0, RootChecker.getRootScore());
        assertEquals(0, RootDetector.getRootScore());
        assertFalse(RootDetector.checkDeviceDebuggable());
        // Changing Build.TAGS through the shadow is the only difference between the two debuggable
        // checks.
        ShadowBuild.setTags("test-keys");
        assertTrue(RootDetector.checkDeviceDebuggable());
    }
}
