/*
 * Computes a SHA-1 fingerprint of the app's signing certificate. The first signature in the
 * package info is parsed as an X.509 certificate and its encoded form is hashed. bytesToHex then
 * renders the digest as upper-case hex pairs separated by colons. Exceptions in the package
 * lookup, certificate and digest steps are caught, and each step carries on with a fallback value.
 * If hashing fails, the result is null.
 */
package com.tallano.location.toolkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SignatureUtils {

    @SuppressLint("PackageManagerGetSignatures")
    public static String getAppSignatureSha1(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (Exception ignored) {

        }
        Signature[] signatures = packageInfo != null ? packageInfo.signatures : new Signature[0];
        // Only the first signature is used; any further certificates the package carries are not
        // looked at.
        Signature signature = signatures[0];
        byte[] cert = signature.toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException ignored) {
        }
        X509Certificate certificate = null;
        try {
            if (certificateFactory != null) {
                certificate = (X509Certificate) certificateFactory.generateCertificate(input);
            }
        } catch (Exception ignored) {
        }

        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // A SHA-1 digest is 20 bytes, which becomes 20 hex pairs joined by 19 colons, 59
            // characters in all.
            byte[] digest = md.digest(certificate != null ? certificate.getEncoded() : new byte[0]);
            hexString = bytesToHex(digest);
        } catch (Exception ignored) {
        }
        return hexString;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends a negative byte. -1 gives "ffffffff", which is
            // trimmed below to its last two characters, "ff". 5 gives "5", which is padded to
            // "05".
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                hex = "0" + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            builder.append(hex.toUpperCase());
            // A colon goes between pairs but not after the last one.
            if (i < (bytes.length - 1)) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    public static String getPackageName(Context context){
        return context.getPackageName();
    }
}
