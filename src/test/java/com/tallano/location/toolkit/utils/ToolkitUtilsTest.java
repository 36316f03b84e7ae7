/*
 * Robolectric tests for several small utilities: Java serialization round trips, the privacy
 * consent flag and its dialog, the package signing fingerprint, the device id, MAC and location
 * helpers, and system properties through ReflectUtil. Each test works on the shared Robolectric
 * application or on an activity it builds, and changes permissions or package data through the
 * shadows.
 */
package com.tallano.location.toolkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ToolkitUtilsTest {
    // a self-signed EC certificate; keytool reports its SHA1 fingerprint below
    private static final String CERT = "MIIBMTCB16ADAgECAghkzPuVUhgwfDAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwF0MCAXDTI2MTIxNjIzNTA1M1oYDzIxMjYxMTIyMjM1MDUzWjAMMQowCAYDVQQDEwF0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEBi/xaijuCJwhfl1NNAWQ2t60Sc6l3zOnmRPbaexX0ajMmQGFcsNIuRuW4a5v9dhzbVQIxA4pihDHFXueQguXdKMhMB8wHQYDVR0OBBYEFFtlwXGPPr/JGw6BSO6Gn+KljYcXMAoGCCqGSM49BAMCA0kAMEYCIQCaZp4xwp3J1rH16BP4dFsoJR7Y1aDk+iU4Q9HDe2jWgQIhAM6sfM1hs7E35F4CBEYUJ4oxZPNtsPP/OrfJ7Wrnf+4d";

    @Test
    public void serializableRoundTripAndWrongClass() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        byte[] bytes = SerializableUtils.toSerializable(list);
        assertEquals(list, SerializableUtils.getFromSerializableBytes(bytes, ArrayList.class));
        // Asking for a class the bytes do not hold gives null instead of an exception.
        assertNull(SerializableUtils.getFromSerializableBytes(bytes, String.class));
        // Bytes that are not a serialization stream give null as well.
        assertNull(SerializableUtils.getFromSerializableBytes(new byte[]{1, 2, 3}, ArrayList.class));
    }

    @Test
    public void privacyConsentFollowsPolicyAndDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the arguments true, false the flag is set at once, and false, true clears it. With
        // true, true it stays false until the positive button of the latest dialog is clicked and
        // the main looper has idled.
        PrivacyUtil.showPrivacyDialog(activity, true, false);
        assertTrue(PrivacyUtil.getIsAgree(activity));
        PrivacyUtil.showPrivacyDialog(activity, false, true);
        assertFalse(PrivacyUtil.getIsAgree(activity));

        PrivacyUtil.showPrivacyDialog(activity, true, true);
        assertFalse(PrivacyUtil.getIsAgree(activity));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrivacyUtil.getIsAgree(activity));
    }

    @Test
    public void packageSignIsTheCertificateSha1() {
        Application app = RuntimeEnvironment.getApplication();
        // A package without signatures gives an empty string.
        assertEquals("", PackageInfoUtil.getPackageSign(app));
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature(Base64.getDecoder().decode(CERT))};
        // The expected value is twenty uppercase hex bytes joined by colons.
        assertEquals("95:77:99:BF:29:2D:0E:F8:CA:2E:53:1D:56:DA:47:67:37:3E:88:C6",
                PackageInfoUtil.getPackageSign(app));
    }

    @Test
    public void deviceHelpersKeepSettingsAndRecoverFromEarlierFailures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the uuid file was created but its write failed
        Environment.getExternalStorageDirectory().mkdirs();
        new File(Environment.getExternalStorageDirectory(), "WZUUID").createNewFile();
        String id = DeviceUtils.getDeviceId(app);
        // 36 characters is the length of a UUID string with hyphens; the second call must return
        // the same id, so the first one is kept.
        assertEquals(36, id.length());
        assertEquals(id, DeviceUtils.getDeviceId(app));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        DeviceUtils.getMacAddress(app);
        // Reading the MAC address must not switch wifi back on.
        assertFalse(wifi.isWifiEnabled());

        // location updates are asked for once the permission is there, even after an earlier try
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationHelper helper = new LocationHelper(app);
        helper.startListening();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        helper.startListening();
        // The helper registers itself as the listener on the second call, once the fine location
        // permission is granted.
        assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().contains(helper));
    }

    @Test
    public void systemPropertyRoundTripAndDefault() {
        ReflectUtil.setProperty("debug.h8.key", "on");
        // A key that was set is read back, and a missing key falls back to the given default.
        assertEquals("on", ReflectUtil.getProperty("debug.h8.key", "off"));
        assertEquals("off", ReflectUtil.getProperty("debug.h8.none", "off"));
    }
}
