/*
 * Static helpers that report whether a fix falls inside a recent time window and whether the GPS
 * provider is enabled, giving false for null input or any failure.
 */
package com.tallano.location.toolkit.gnss;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationUtils {

  public static boolean isLocationRecent(Location location, long timeWindow) {
    if (location != null) {
      // With the clock at 1,000,000 and timeWindow 60,000 the cutoff is 940,000, so a fix stamped
      // 950,000 counts as recent and one at 930,000 does not.
      long recentTime = System.currentTimeMillis() - timeWindow;
      return location.getTime() >= recentTime;
    }
    return false;
  }

  public static boolean isGpsEnabled(Context context) {
    return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
  }

  private static boolean isProviderEnabled(Context context, String provider) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    try {
      return locationManager != null ? locationManager.isProviderEnabled(provider) : false;
    } catch (Exception ignored) {
    }
    return false;
  }
}
