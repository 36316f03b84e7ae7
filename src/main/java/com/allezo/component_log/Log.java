package com.allezo.component_log;

/**
 * The component's log, written through Android's log.
 */
public class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
