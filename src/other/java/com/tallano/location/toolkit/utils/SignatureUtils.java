/*
 * Fingerprints the app's signing certificate. The first signature of the running package is parsed
 * as an X.509 certificate, hashed with SHA-1 and formatted by toHexString as uppercase hex pairs
 * joined by colons. Each step swallows its own failure. The result is the fingerprint, an empty
 * string when no signature can be read, or null when the digest itself fails.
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

public final class SignatureUtils {

    @SuppressLint("PackageManagerGetSignatures")
    public static String getSigningSha1(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            } catch (Exception e) {
            }
            Signature[] signs = packageInfo != null ? packageInfo.signatures : new Signature[0];
            // When package info could not be read the array is empty, so this index throws and the
            // outer catch returns "".
            Signature sign = signs[0];
            ByteArrayInputStream certStream = new ByteArrayInputStream(sign.toByteArray());
            CertificateFactory certificateFactory = null;
            try {
                certificateFactory = CertificateFactory.getInstance("X509");
            } catch (CertificateException e) {
            }
            X509Certificate cert = null;
            try {
                cert = (X509Certificate) (certificateFactory != null ? certificateFactory.generateCertificate(certStream) : null);
            } catch (Exception e) {
            }
            String sha1 = null;
            try {
                // Without a certificate the digest runs over zero bytes, so a hex string is still
                // returned.
                sha1 = toHexString(MessageDigest.getInstance("SHA1").digest(cert != null ? cert.getEncoded() : new byte[0]));
            } catch (Exception e) {
            }

            return sha1;
        } catch (Throwable e) {
            return "";
        }


    }


    private static String toHexString(byte[] array) {
        try {
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (int i = 0; i < array.length; i++) {
                // Integer.toHexString sign-extends, so byte 0xF3 gives "fffffff3" and keeps its
                // last two digits, while byte 0x0A gives "a" and is padded to "0a"; the array
                // {0x0A, 0xF3} ends as "0A:F3".
                String s = Integer.toHexString(array[i]);
                int len = s.length();
                if (len == 1)
                    s = "0" + s;
                if (len > 2) {
                    s = s.substring(len - 2, len);
                }
                sb.append(s.toUpperCase());
                if (i < array.length - 1)
                    sb.append(':');
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
