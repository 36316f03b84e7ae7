package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update check's state, kept in the SDK's preferences: the expected package checksum, and the
 * times of the last check and of the last failure (0 after a success).
 */
public final class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
    }

    public static void saveJarChecksum(Context context, String checksum) {
        prefs(context).edit().putString("SP_KEY_JAR_CHECKSUM", checksum).apply();
    }

    public static String getJarChecksum(Context context) {
        return prefs(context).getString("SP_KEY_JAR_CHECKSUM", "");
    }

    public static void setLastCheckUpdateTime(Context context, long time) {
        prefs(context).edit().putLong("SP_KEY_LAST_CHECK_UPDATE", time).apply();
    }

    public static long getLastCheckUpdateTime(Context context) {
        return prefs(context).getLong("SP_KEY_LAST_CHECK_UPDATE", 0);
    }

    public static void setLastUpdateFailTime(Context context, long time) {
        prefs(context).edit().putLong("SP_KEY_LAST_UPDATE_FAIL", time).apply();
    }

    public static long getLastUpdateFailTime(Context context) {
        return prefs(context).getLong("SP_KEY_LAST_UPDATE_FAIL", 0);
    }

    private PreferenceHelper() {
    }
}
