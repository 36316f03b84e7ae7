/*
 * Reads the app's own first signing certificate and turns its SHA-1 digest into colon-separated
 * uppercase hex. Each step catches its own failure and hands a fallback value to the next step.
 * getPackageSign therefore returns one of three things: the fingerprint, null when hashing fails,
 * or an empty string when an unchecked error reaches the outer catch. getPackageId just returns
 * the package name.
 */
package com.tallano.location.toolkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class PackageInfoUtil {
    @SuppressLint("PackageManagerGetSignatures")
    public static String getPackageSign(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            } catch (Exception ignored) {
            }
            // A missing PackageInfo gives an empty array, so the next line throws, and the outer
            // catch turns that into an empty string.
            Signature[] signatures = packageInfo != null ? packageInfo.signatures : new Signature[0];
            byte[] certificateBytes = signatures[0].toByteArray();
            ByteArrayInputStream in = new ByteArrayInputStream(certificateBytes);
            CertificateFactory factory = null;
            try {
                factory = CertificateFactory.getInstance("X509");
            } catch (CertificateException ignored) {
            }
            X509Certificate certificate = null;
            try {
                if (factory != null) {
                    certificate = (X509Certificate) factory.generateCertificate(in);
                }
            } catch (Exception ignored) {
            }
            String sha1_sign = null;
            try {
                MessageDigest digest_sha1 = MessageDigest.getInstance("SHA1");
                // When the certificate could not be parsed, the digest runs over an empty byte
                // array, so a hex string is still returned rather than null.
                sha1_sign = byte2HexFormatted(digest_sha1.digest(certificate != null ? certificate.getEncoded() : new byte[0]));
            } catch (Exception ignored) {
            }

            return sha1_sign;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two hex digits are kept,
     * and single digits are zero-padded. Example: {0x0A, (byte) 0xF3} gives "a" padded to "0a",
     * then "fffffff3" cut to "f3", and the joined result is "0A:F3".
     */
    private static String byte2HexFormatted(byte[] arr) {
        try {
            StringBuilder str = new StringBuilder(arr.length * 2);
            for (int i = 0; i < arr.length; i++) {
                String h = Integer.toHexString(arr[i]);
                int l = h.length();
                if (l == 1) {
                    h = "0" + h;
                }
                if (l > 2) {
                    h = h.substring(l - 2, l);
                }
                str.append(h.toUpperCase());
                if (i < (arr.length - 1)) {
                    str.append(':');
                }
            }
            return str.toString();
        } catch (Throwable th) {
            return "";
        }
    }


    public static String getPackageId(Context context) {
        return context.getPackageName();
    }
}
