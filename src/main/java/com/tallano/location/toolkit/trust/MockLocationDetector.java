/*
 * Decides whether a location fix is mocked by asking the fix itself on API 18 and later, and by
 * returning a fixed fallback flag on earlier releases.
 */
package com.tallano.location.toolkit.trust;

import android.content.Context;
import android.location.Location;
import android.os.Build;

/**
 * Reports whether a fix came from a mock provider.
 */
public final class MockLocationDetector {
  private static final String TAG = MockLocationDetector.class.getSimpleName();
  /**
   * Private and never reassigned, so releases before API 18 always get false.
   */
  private static boolean mockingFallback = false;

  public static boolean getIsMocking(Location location, Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // A null location throws NullPointerException here.
      return location.isFromMockProvider();
    } else {
      return mockingFallback;
    }
  }

}
