/*
 * Collects installed packages from the PackageManager, drops those flagged as system apps, and
 * copies the label, package name, raw flags, install and update times and version name of each
 * remaining package into an AppInfo.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tallano.location.toolkit.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListUtils {
    public static List<AppInfo> getUserApps(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_META_DATA);

        List<AppInfo> appList = new ArrayList<>();
        // Returns null, not an empty list, when the package query gives nothing; an empty list can
        // still come back when every package is a system app or fails below, so callers must
        // handle both.
        if (packageInfos == null || packageInfos.size() <= 0) {
            return null;
        }

        for (PackageInfo packageInfo : packageInfos) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            try {
                // A failure while reading one package drops only that package, and the loop goes
                // on with the next.
                AppInfo appInfo = new AppInfo();
                appInfo.name = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
                appInfo.packageName = packageInfo.applicationInfo.packageName;
                appInfo.flag = packageInfo.applicationInfo.flags;
                appInfo.installTime = packageInfo.firstInstallTime;
                appInfo.updateTime = packageInfo.lastUpdateTime;
                appInfo.version = packageInfo.versionName;
                appList.add(appInfo);
            } catch (Throwable e) {
            }
        }
        return appList;
    }
}
