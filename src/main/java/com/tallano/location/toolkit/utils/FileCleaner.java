package com.tallano.location.toolkit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Tidies the update folder and checks downloaded packages.
 */
public final class FileCleaner {

    /**
     * Deletes every other file in the folder of file (leftovers of earlier packages); file stays.
     */
    public static void clean(File file) {
        File[] others = file.getAbsoluteFile().getParentFile().listFiles();
        if (others == null) {
            return;
        }
        for (File other : others) {
            if (other.isFile() && !other.getName().equals(file.getName())) {
                other.delete();
            }
        }
    }

    /**
     * The MD5 of the file's bytes as 32 lowercase hex digits, or null when it cannot be read.
     */
    public static String getMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private FileCleaner() {
    }
}
