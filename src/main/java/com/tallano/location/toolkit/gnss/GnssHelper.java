/*
 * Wraps the platform LocationManager to receive GPS fixes, remembering the newest fix and passing
 * each one to an optional listener. The constructor seeds lastLocation from the provider's last
 * known fix, and startListening and stopListening register and remove this object, with the
 * listening flag keeping them paired. Every platform call drops its exceptions, so missing
 * permission or a missing service shows up as no fixes rather than a crash.
 */
package com.tallano.location.toolkit.gnss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GnssHelper implements LocationListener {
  private static List<GpsSatellite> satellites = new ArrayList<>();
  private LocationListener listener;
  private final Context context;
  private LocationManager locationManager;
  private boolean listening=false;
  private Location lastLocation;

  @SuppressLint("MissingPermission")
  public GnssHelper(Context context){
    this.context=context;
    // Any exception here, such as a SecurityException when location permission is missing, leaves
    // lastLocation null, though locationManager may already be set.
    try {
      locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      lastLocation=locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }catch (Exception ignored){
    }
  }

  public void setLocationListener(LocationListener listener){
    this.listener = listener;
  }

  @SuppressLint("MissingPermission")
  public void startListening() {
    if (!listening) {
      if (LocationUtils.isGpsEnabled(context) && locationManager != null) {
        try {
          // Asks for GPS fixes at least 1000 ms apart with a minimum distance of 0 metres, so
          // movement never holds back an update.
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (Exception ignored) {
        }
      }
    }
    // Set even when GPS was off or the request threw, so later calls do nothing until
    // stopListening resets the flag.
    listening = true;
  }

  @SuppressLint("MissingPermission")
  final public void stopListening() {
    // When locationManager is null the flag is left true.
    if (listening && locationManager != null) {
      try {
        locationManager.removeUpdates(this);
      } catch (Exception ignored) {
      }
      listening = false;
    }
  }

  public Location getLastKnownLocation(){
    return lastLocation;
  }

  @Override
  public void onLocationChanged(Location location) {
    // The listener runs before lastLocation is updated, so inside the callback
    // getLastKnownLocation still returns the previous fix.
    if (listener!=null)
      listener.onLocationChanged(location);
    lastLocation=location;
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onProviderDisabled(String provider) {

  }
}
