/*
 * Stand-in for the AMap location SDK: the location service. Whatever provider is asked for (the
 * app asks for "lbs"), it listens to the device's network and gps providers of Android's
 * LocationManager (those that exist) and hands every fix on as an AMapLocation with error code 0.
 * A last known location of those providers is handed on too, posted to the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private LocationManager locationManager;
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime,
			float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		listeners.put(listener, l);
		Handler handler = new Handler(Looper.getMainLooper());
		for (String p : new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER }) {
			if (!locationManager.getAllProviders().contains(p)) {
				continue;
			}
			locationManager.requestLocationUpdates(p, minTime, minDistance, l,
					Looper.getMainLooper());
			final Location last = locationManager.getLastKnownLocation(p);
			if (last != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// only while the listener is still registered
						if (listeners.get(listener) == l) {
							l.onLocationChanged(last);
						}
					}
				});
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null) {
			locationManager.removeUpdates(l);
		}
	}
}
