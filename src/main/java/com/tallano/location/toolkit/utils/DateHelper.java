/*
 * Turns a Date into a timestamp in the device's default time zone.
 */
package com.tallano.location.toolkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for file names, for example "2024-05-01-13-45-10".
 */
public final class DateHelper {

    public static String format(Date date) {
        // Locale.US keeps the digits ASCII in any device locale.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(date);
    }

    private DateHelper() {
    }
}
