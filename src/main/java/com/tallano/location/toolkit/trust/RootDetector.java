/*
 * Detects root by looking for an su binary in five fixed system directories. getRootScore turns
 * the result into 100 when one is found and 0 otherwise, and falls back to 0 if the search throws.
 */
package com.tallano.location.toolkit.trust;

import android.os.Build;

import com.tallano.location.toolkit.utils.Logger;

import java.io.File;

/**
 * 检查设备根信息
 */

public class RootDetector {

    public static int getRootScore() {
        int result;
        try {
            boolean isRoot = checkRootPathSU();
            if (isRoot) {
                result = 100;
            } else {
                result = 0;
            }

        } catch (Exception e) {
            return 0;
        }
        return result;
    }

    /**
     * Not used by getRootScore; fires only if /system/app/Superuser.apk exists.
     */
    public static boolean checkSuperuserApk() {
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Also not used by getRootScore. Fires when Build.TAGS contains "test-keys"; a null tag string
     * returns false.
     */
    public static boolean checkDeviceDebuggable() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        return false;
    }

    public static boolean checkRootPathSU() {
        File f = null;
        final String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                // Each directory entry ends in a slash, so plain concatenation forms paths such as
                // /system/xbin/su.
                f = new File(kSuSearchPaths[i] + "su");
                if (f.exists()) {
                    Logger.logError("TAG_DETECTOR", "su文件检测: true");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logError("TAG_DETECTOR", "su文件检测: false");
        return false;

    }
}
