package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app key that the host app declares in its AndroidManifest.xml:
 * {@code <meta-data android:name="com.tallano.location.appkey" android:value="..."/>}.
 * The same key is sent to the location service as its access key.
 */
public final class AppKeyHelper {

    public static final String META_APP_KEY = "com.tallano.location.appkey";

    /**
     * The declared app key, or "" when the app declares none or the context is null.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object key = metaData == null ? null : metaData.get(META_APP_KEY);
            return key == null ? "" : String.valueOf(key);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The access key of the service's requests: the app key.
     */
    public static String getAccessKey(Context context) {
        return getAppKey(context);
    }
}
