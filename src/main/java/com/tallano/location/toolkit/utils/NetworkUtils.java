/*
 * Static helpers: a strongest-signal-first comparator for access points, connectivity and
 * permission checks, and appending a field_mask query parameter to a url. The checks lean towards
 * true. A null context or any thrown exception reports the network as available or the permission
 * as granted, so false only comes from a definite answer by the system.
 */
package com.tallano.location.toolkit.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.wifi.AccessPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NetworkUtils {

    public static final Comparator<AccessPoint> WIFI_SIGNAL_COMPARATOR = new Comparator<AccessPoint>() {
        @Override
        public int compare(AccessPoint accessPoint1, AccessPoint accessPoint2) {
            // Orders by descending RSSI, so a point at -40 sorts before one at -70, and equal
            // readings compare as 0.
            return accessPoint1.getRssi() > accessPoint2.getRssi() ? -1 : (accessPoint1.getRssi() == accessPoint2.getRssi() ? 0 : 1);
        }
    };

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // No active network (a null NetworkInfo) gives false, as does an active network
                // that reports itself unavailable.
                NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

                return networkInfo != null && networkInfo.isAvailable();
            } catch (Exception ignore) {
                return true;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        try {
            // Below API 23, permissions are granted at install, so true.
            // Both fine and coarse location are required.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            }
            return true;
        } catch (Throwable ee) {
            return true;
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, with the same pre-API-23 and exception fallbacks to
     * true.
     */
    public static boolean hasStoragePermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } catch (Throwable ee) {
            return true;
        }
    }

    public static boolean hasWifiPermission(Context context) {
        try {
            // Both ACCESS_WIFI_STATE and CHANGE_WIFI_STATE must be granted; below API 23 the
            // result is true without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED);
            } else {
                return true;
            }
        } catch (Throwable ee) {
            return true;
        }
    }

    /**
     * With option null, or profile product "WzProbe", the url comes back unchanged. Otherwise profile
     * must be non-null. The url is expected to already hold a query, since "&" is appended.
     */
    public static String appendLocationFields(String url, LocationOption option, StringFields profile) {
        if (option == null) {
            return url;
        }

        StringBuilder result = new StringBuilder(url);
        // The "WzProbe" check reads profile.product directly, so once option is non-null both
        // profile and its product must be non-null.
        if (profile.product.equals("WzProbe")) {
            return result.toString();
        }

        // With needTag set and no location flags the url ends in "&field_mask=tags"; with needTag
        // unset and a non-empty mask it ends in "&field_mask=location{...}" holding the joined
        // mask.
        result.append("&");
        result.append("field_mask=");
        // If no tags are needed and no flags are set, "field_mask=" is left with an empty value.
        if (option.needTag) {
            result.append("tags");
        }

        String fieldMask = buildFieldMask(option);
        if (!TextUtils.isEmpty(fieldMask)) {
            // The comma goes in only between the two parts, so no leading comma appears when tags
            // is absent.
            if (option.needTag) {
                result.append(",");
            }
            result.append("location{");
            result.append(fieldMask);
            result.append("}");
        }

        return result.toString();
    }

    /**
     * Maps needAddress, needPosition and needScenario to address, position and place, in that
     * order. Returns "" when none is set.
     */
    private static String buildFieldMask(LocationOption option){
        List<String> list  = new ArrayList<>();

        if (option.needAddress) {
            list.add("address");
        }

        if (option.needPosition) {
            list.add("position");
        }

        if (option.needScenario) {
            list.add("place");
        }

        // The empty string tells appendLocationFields to leave out the whole location{} block.
        if (list.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // The separator and any quoting of the entries come from JsonArrayWriter.join.
        JsonArrayWriter.join(list, builder);
        return builder.toString();
    }

}
