/*
 * Copies one file to another through an 8 KB buffer, replacing any content at the destination.
 */
package com.tallano.location.toolkit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file byte for byte.
 */
public final class FileCopier {

    public static void copy(File from, File to) throws IOException {
        // A missing source throws here, before the destination is created or truncated.
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The streams are closed whether or not the copy throws.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    private FileCopier() {
    }
}
