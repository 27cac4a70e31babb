/*
 * Application subclass that holds process-wide state in static fields and sets up shared services
 * when the process starts. onCreate must run before any static helper here, since it assigns App
 * and sp, which the preference and location methods use. startLocation, the AMap listener callback
 * and the timeout runnable share the cached fix and a single callback slot. A request ends either
 * with a fix, which is cached and persisted, or with a timeout, and both paths report through
 * loadEnd. The preference helpers wrap the default SharedPreferences that hold the user and city
 * data other screens read.
 */
package com.obnora.mqueue.mobile;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.bean.ILocationCallBack;
import com.obnora.mqueue.mobile.bean.Person;
import com.obnora.mqueue.mobile.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application implements AMapLocationListener {
	/**
	 * Set in onCreate. The static methods pass it as Context and as location listener, so they
	 * need onCreate to have run first.
	 */
	public static MyApplication App=null;
	
	public static SharedPreferences sp = null;
	public static ImageLoader imageLoader=ImageLoader.getInstance();
	
	public static Display display = null;
	public static DisplayMetrics metrics	=	null;

	public static Person person=null;
		
	private static LocationManagerProxy aMapLocManager = null;
	/**
	 * Last successful fix. While it is non-null, startLocation reports success at once and does
	 * not ask for a new fix. Only onLowMemory clears it.
	 */
	public static AMapLocation aMapLocation;
	/**
	 * String forms of the fix, null until the first success. ActivityCity sends them to the server
	 * unchanged.
	 */
	public static String latitude =null,longitude =	null;
	
	private static Handler mHandler=new Handler(); 
	
	public static int home_tag	=	0;
	
	@Override
	public void onCreate() {
		 super.onCreate();
		 App  = this;
		 
		 imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		 
		 sp = PreferenceManager.getDefaultSharedPreferences(this);
		 
		 AVOSCloud.initialize(this, Constants.avos_app_id, Constants.avos_app_key);
		 
		 AVOSCloud.useAVCloudCN();
		 AVCloud.setProductionMode(true);
		 AVAnalytics.enableCrashReport(this, true);
	}
	
	/**
	 * One slot shared by all requests. A new startLocation or setILocationCallBack replaces the
	 * receiver, so only the latest caller hears loadEnd.
	 */
	private static ILocationCallBack locationCallBack	=	null;

	// 定位
	public static void startLocation(ILocationCallBack mlocationCallBack) {
		locationCallBack=mlocationCallBack;
		// With no network, no request is made and the callback gets false.
		if(HttpUtil.checkNet(App)){
			if (aMapLocation == null) {
				System.out.println("startLocation......");
				aMapLocManager = LocationManagerProxy.getInstance(App);
				// 5 * 1000 is 5000 ms between updates. Updates arrive in
				// onLocationChanged(AMapLocation) because App is passed as the listener.
				aMapLocManager.requestLocationData("lbs", 5 * 1000, 15, App);
				
				// Removing before posting keeps only one pending timeout when startLocation is
				// called again.
				mHandler.removeCallbacks(runnableStopLocaiton);
				mHandler.postDelayed(runnableStopLocaiton, 22 *1000);// 22秒
			}else{
				locationCallBack.loadEnd(true);
			}
		}else if(locationCallBack!=null){
			locationCallBack.loadEnd(false);
		}
	}
	
	/**
	 * Fires 22000 ms after a request unless a fix cancels it first. Because of this, a caller
	 * always gets a loadEnd, here with false.
	 */
	private static Runnable  runnableStopLocaiton=new Runnable(){
		@Override
		public void run() {
			stopLocation();
			if(locationCallBack!=null){
				locationCallBack.loadEnd(false);
			}
		}
	};

	public static void setILocationCallBack(ILocationCallBack mlocationCallBack){
		locationCallBack	=	mlocationCallBack;
	}
	
	// 定位停止
	private static void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(App);
		}
	}
	
	// 参数存储-----------------------------------------------------------------------
	public static void pushPreferenceData(String key, String value) {
		// commit writes synchronously, so a read right after sees the new value.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void pushPreferenceData(String tag, boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(tag, value);
		editor.commit();
	}

	// 取出数据
	public static String getPreferenceString(String key) {
		// Returns null when the key was never written. After ResetAVUser the keys hold "" instead.
		return sp.getString(key, null);
	}

	public static boolean getPreferenceBooL(String key) {
		return sp.getBoolean(key, false);
	}
	//---------------------------------------------------------------------------
	
	
	//保存avosuser
	public static void SaveAVUser(AVUser user,String password){
		pushPreferenceData("userid", user.getObjectId());
		pushPreferenceData("username", user.getUsername());
		// The password itself is not kept on the device; one stored before is cleared.
		pushPreferenceData("passwd", "");
		pushPreferenceData("phone", user.getString("phone"));
		pushPreferenceData("mail", user.getEmail());
		System.out.println("userId:"+user.getObjectId()+" username:"+user.getUsername()+" mail:"
		+user.getEmail()+" phone:"+user.getString("phone"));
	}
	
	
	/**
	 * Writes empty strings instead of removing the keys. Readers that test with TextUtils.isEmpty
	 * treat both cases as absent.
	 */
	public static void ResetAVUser(){
		pushPreferenceData("userid", "");
		pushPreferenceData("username", "");
		pushPreferenceData("passwd", "");
		pushPreferenceData("phone", "");
		pushPreferenceData("mail", "");
		pushPreferenceData("avatar", "");
		pushPreferenceData("nickname", "");
	}
	
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 means success. Failed updates are ignored and leave the timeout running.
		if (amapLocation != null&& amapLocation.getAMapException().getErrorCode() == 0) {
			 // The timeout is cancelled first so that it cannot report false after this success.
			 mHandler.removeCallbacks(runnableStopLocaiton);
			 // 定位成功回调信息，设置相关消息  
 			 aMapLocation = amapLocation;
			 latitude	=	amapLocation.getLatitude()+"";
			 longitude	=	amapLocation.getLongitude()+"";
			 pushPreferenceData("lat", latitude);
			 pushPreferenceData("long", longitude);
			 // One fix per request: updates stop as soon as a fix is stored.
			 stopLocation();
			 
			 if(locationCallBack!=null){
				 locationCallBack.loadEnd(true);
			 }
		}
	}
	
	@Override
	public void onLowMemory() {
	  super.onLowMemory();
	  System.out.println("onLowMemory ---------我要下杀手了！！！---------------");
	  stopLocation();
	  // Dropping the manager, the fix and the callback makes the next startLocation begin a fresh
	  // request.
	  aMapLocManager	=	null;
	  latitude = null;
	  longitude	= null;
	  aMapLocation	=	null;
	  locationCallBack	=	null;
	}
}
