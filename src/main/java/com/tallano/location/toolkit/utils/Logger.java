/*
 * Writes error-level messages to the Android log. Long messages are split into 2000-char chunks,
 * each tagged with the chunk index and the current thread name.
 */
package com.tallano.location.toolkit.utils;

import android.util.Log;

public final class Logger {
    private static int chunkSize = 2000;
    private static int maxChunks = 200;

    public static void logError(String tag, String message) {
        // buildTag already wraps the tag in brackets, so logError's tag ends up inside two pairs,
        // always with index 0.
        Log.e("[" + buildTag(tag, 0) + "]",message);
    }
    private static String buildTag(String tag, int nChunksCompleted) {
        return "[" + tag + "-" + nChunksCompleted + " on Thread:" + Thread.currentThread().getName() + "]";
    }

    public static void logLong(String tag, String msg) {
        int strLen = msg.length();
        int start = 0;
        int end = chunkSize;
        // At most 200 chunks are written, so text past 400,000 chars is not logged. For example, a
        // 4500-char message logs ranges 0–1999, 2000–3999 and 4000–4499 under tag suffixes -0, -1
        // and -2.
        for (int i = 0; i < Logger.maxChunks; i++) {
            if (strLen <= end) {
                // If it's the last element
                // the end is the total length of the string
                Log.e(buildTag(tag,i), msg.substring(start, strLen));
                break;
            } else {
                Log.e(buildTag(tag,i), msg.substring(start, end));
                start = end;
                end = end +chunkSize;
            }
        }

    }
}
