/*
 * Gets the device's latitude and longitude as strings and reports the outcome to a caller-supplied
 * Handler: message 1010 on success, 1011 on failure. Construction picks a provider, shows a toast
 * about whether location sources are on, registers a listener and starts a 3-second retry
 * Runnable. The listener and the Runnable share the latitude/longitude fields. The retry keeps
 * polling while latitude is null and after four tries falls back to a last known location.
 */
package com.obnora.mqueue.mobile.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class UserLocationFound {

	private Context context;
	private String latitude = null;// 纬度
	private String longitude = null;// 经度
	private Handler mHandler;
	private LocationManager locationManager;
	private String provider;
	private int count_try = 0;
	/**
	 * Trace: the first run is at 3 s; runs at 3, 6 and 9 s raise count_try to 1, 2 and 3 and
	 * repost. The run at 12 s makes it 4 (> 3) and falls back. It stops rescheduling as soon as
	 * latitude is set.
	 */
	private Runnable runLocation = new Runnable() {
		@Override
		public void run() {
			if (latitude == null) {
				count_try++;
				if (count_try > 3) {
					Location location = locationManager
							.getLastKnownLocation(provider != null ? provider
									: LocationManager.NETWORK_PROVIDER);
					if (location == null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
					if (location != null) {
						updateWithNewLocation(location);
						System.out.println("距离上次的地点太近，获取上次gps成功...");
					} else {
						// 定位失败消息; the updates stop as after a fix.
						locationManager.removeUpdates(locationListener);
						mHandler.sendMessage(mHandler.obtainMessage(1011));
						System.out.println("获取gps失败...");
					}
				} else {
					mHandler.postDelayed(runLocation, 3000);
				}
			}
		}
	};

	public UserLocationFound(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		setLatitudeAndLongitude();
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitudeAndLongitude() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		getProvider();
		openGPS();
		startGPS();
	}

	public void startGPS() {
		// Updates at most every 2000 ms or every 0.1 m moved; count_try is reset so a restart gets
		// the full four tries.
		locationManager.requestLocationUpdates(provider != null ? provider
				: LocationManager.NETWORK_PROVIDER, 2000, 0.1f,
				locationListener);
		count_try = 0;
		mHandler.postDelayed(runLocation, 3000);
	}

	/**
	 * 使用地理信息改变时更新的Listener来获取地理信息
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// 当坐标改变时触发此函数
			updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Clearing the coordinates keeps runLocation polling rather than treating the old fix
			// as current.
			updateWithNewLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			System.out.println(provider + extras.toString());
		}
	};

	private void updateWithNewLocation(Location location) {
		if (location != null) {
			System.out.println("latitue:" + location.getLatitude()
					+ " longitude:" + location.getLongitude());
			// Stored as decimal strings by string concatenation.
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			// Unregistering after the first fix means the listener reports success once per
			// startGPS.
			locationManager.removeUpdates(locationListener);
			System.out.println("latitude:" + latitude + " longitude:"
					+ longitude);
			// 定位成功消息
			mHandler.sendMessage(mHandler.obtainMessage(1010));
		} else {
			latitude = null;
			longitude = null;
		}
	}

	private void openGPS() {
		// Only informs the user with a toast; it does not enable any provider.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(context, " 位置源已设置！ ", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, " 请打开Gps定位获取更好的用户体验！", Toast.LENGTH_SHORT)
				.show();
	}

	private void getProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Only enabled providers are considered; if none match, the network provider is used.
		provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
	}

}
