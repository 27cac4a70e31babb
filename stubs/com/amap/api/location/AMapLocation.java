/*
 * Stand-in for the AMap location SDK: a fix, copied from a fix of Android's LocationManager.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapException getAMapException() {
		return new AMapException();
	}
}
