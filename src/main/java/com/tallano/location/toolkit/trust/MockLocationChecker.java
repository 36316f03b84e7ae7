/*
 * Reports whether a Location is mocked. On API 18 and later it asks the Location itself, and on
 * older releases it returns the class's mockAllowed flag.
 */
package com.tallano.location.toolkit.trust;

import android.content.Context;
import android.location.Location;
import android.os.Build;

public final class MockLocationChecker {

	private static final String TAG = MockLocationChecker.class.getSimpleName();

	private static boolean mockAllowed = false;

	public static boolean isMockLocation(Location location,Context context) {
		boolean isMock = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			isMock = location.isFromMockProvider();
		} else {
			isMock = mockAllowed;
		}
		return isMock;
	}
}
