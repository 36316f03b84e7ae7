/*
 * Keeps a downloaded jar in the app's files directory up to date. prepare uses two stored
 * timestamps to decide whether a check is due, then fetches a JSON descriptor. If isValidDyInfo
 * accepts the descriptor, its MD5 is saved to preferences before downloadJar writes the file to
 * getWzJarPath. When the download finishes, the file's MD5 is compared with that saved value; a
 * mismatch deletes the file and records a failure time. The failure time, reset to 0 on success,
 * feeds back into shouldCheckUpdate.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.model.DyInfo;
import com.tallano.location.toolkit.task.DownloadTask;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.task.HttpCallback;

import java.io.File;

public class DynamicLoader {

    public static String getWzJarPath(Context context) {
        return getWorkDir(context) + File.separator + "wz.jar";
    }

    public static String getAppJarPath(Context context) {
        return getWorkDir(context) + File.separator + "app.jar";
    }

    /**
     * Creates the "wz" directory under getFilesDir on first use. Returns null if anything throws,
     * and the jar path getters then build a string starting with "null".
     */
    public static String getWorkDir(Context context) {
        try {
            File workDir = new File(context.getFilesDir() + File.separator + "wz");
            if (!workDir.exists()) {
                workDir.mkdirs();
            }
            return workDir.getAbsolutePath();
        } catch (Exception e) {
        }
        return null;
    }

    private static void checkUpdate(final Context context) {
        new HttpPostTask(10000, "", "GET", "https://dl.vendor.example/location/sdk/android/build.json", "",
                false, new HttpCallback() {
            @Override
            public void onResult(int status, String errorMsg, String body) {
                // A 200 response clears the failure time even when the body is empty, unparsable
                // or rejected by isValidDyInfo. Any other status records the current time, which
                // shouldCheckUpdate measures against.
                if (status == 200) {
                    if (body != null && !TextUtils.isEmpty(body)) {
                        try {
                            DyInfo dyInfo = new DyInfo((JsonObject) JsonUtils.parse(body));
                            if (isValidDyInfo(dyInfo)) {
                                // The checksum must be stored before the download starts, because
                                // verifyJarMd5 reads it back from preferences once the file
                                // arrives.
                                PreferenceHelper.saveJarChecksum(context, dyInfo.checksumValue);
                                downloadJar(dyInfo.packageUrl, context);
                            }
                        } catch (Exception e) {
                            Logger.logLong("DYLOAD", "parse Json fail :" + e.getLocalizedMessage());
                        }
                    }
                    PreferenceHelper.setLastUpdateFailTime(context, 0);
                } else {
                    PreferenceHelper.setLastUpdateFailTime(context, System.currentTimeMillis());
                }
            }
        }).startRequest();
    }

    /**
     * Accepts only an "md5" descriptor with a non-empty URL whose version is above the built-in
     * 138 and whose minSupportVersion is at most 138. For example, version 140 with
     * minSupportVersion 130 passes, while version 138, or minSupportVersion 139, fails.
     */
    private static boolean isValidDyInfo(DyInfo dyInfo) {
        if (dyInfo == null) {
            return false;
        }
        Logger.logLong("DYLOAD", "checkDyInfo packageUrl:" + dyInfo.packageUrl
                + "\ndyInfo.version:" + dyInfo.version
                + "\ndyInfo.minSupportVersion:" + dyInfo.minSupportVersion
                + "\ndyInfo.checksumType:" + dyInfo.checksumType
                + "\ndyInfo.checksumValue:" + dyInfo.checksumValue
                +
                "\nlocal version:" + 138);

        if (!"md5".equals(dyInfo.checksumType)) {
            return false;
        }
        if (TextUtils.isEmpty(dyInfo.packageUrl)) {
            return false;
        } else if (138 < dyInfo.version && 138 >= dyInfo.minSupportVersion) {
            return true;
        }
        return false;
    }

    /**
     * The check time is stored before the request is sent, so a request that later fails still
     * counts as a check for the hourly window. Nothing is stored or sent when no network is
     * available.
     */
    public static void prepare(Context context) {
        if (shouldCheckUpdate(context)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                PreferenceHelper.setLastCheckUpdateTime(context, System.currentTimeMillis());
                checkUpdate(context);
            }
        }
    }

    /**
     * True when no check time was ever stored, when the last check is more than an hour old, or
     * when a nonzero failure time is more than a day old. Any exception also yields true. Example:
     * a check 30 minutes ago with no failure returns false, and a check 2 hours ago returns true.
     */
    public static boolean shouldCheckUpdate(Context context) {
        try {
            long lastCheckTime = PreferenceHelper.getLastCheckUpdateTime(context);
            long lastCheckFailTime = PreferenceHelper.getLastUpdateFailTime(context);
            Logger.logLong("DYLOAD", "checkDate:\n" + "lastCheckUpdate:"
                    + (lastCheckTime == 0 ? " never update before " : (System.currentTimeMillis() - lastCheckTime) / DateUtils.HOUR_IN_MILLIS + " hour")
                    + "\nlastCheckUpdateFail:"
                    + (lastCheckFailTime == 0 ? " lastUpdateSuccess " : (System.currentTimeMillis() - lastCheckFailTime) / DateUtils.HOUR_IN_MILLIS + " hour"));
            return lastCheckTime == 0 || (System.currentTimeMillis() - lastCheckTime > DateUtils.HOUR_IN_MILLIS) ||
                    ((System.currentTimeMillis() - lastCheckFailTime > DateUtils.DAY_IN_MILLIS) && lastCheckFailTime != 0);
        } catch (Throwable e) {
        }
        return true;

    }

    /**
     * Errors creating or starting the task are swallowed. onFailure records the current time so
     * later shouldCheckUpdate calls see the failure.
     */
    private static void downloadJar(String url, final Context context) {
        try {
            new DownloadTask(url, getWzJarPath(context), new DownloadTask.Listener() {
                @Override
                public void onFailure(String path, int status) {
                    PreferenceHelper.setLastUpdateFailTime(context, System.currentTimeMillis());
                }

                @Override
                public void onSuccess() {
                    try {
                        //校验Jar的MD5
                        if (!verifyJarMd5(context)) {
                            Logger.logLong("DYLOAD", "checkJarMd5 fail");
                            // The file is deleted on mismatch so that no unverified content stays
                            // at getWzJarPath.
                            deleteJar(context);
                            PreferenceHelper.setLastUpdateFailTime(context, System.currentTimeMillis());
                        } else {
                            PreferenceHelper.setLastUpdateFailTime(context, 0);
                            Logger.logLong("DYLOAD", "checkJarMd5 success");
                        }
                    } catch (Throwable e) {
                    }
                }
            }).startTask();
        } catch (Throwable e) {
        }

    }

    private static void deleteJar(Context context) {
        new File(getWzJarPath(context)).delete();
    }

    /**
     * Both checksums must be non-empty and equal. A missing stored checksum or an unreadable file
     * therefore makes the check fail.
     */
    private static boolean verifyJarMd5(Context context) {
        String localMd5 = FileCleaner.getMd5(new File(getWzJarPath(context)));
        String remoteMd5 = PreferenceHelper.getJarChecksum(context);
        return !TextUtils.isEmpty(remoteMd5) && !TextUtils.isEmpty(localMd5) && remoteMd5.equals(localMd5);
    }
}
