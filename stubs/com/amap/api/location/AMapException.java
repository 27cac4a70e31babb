/*
 * Stand-in for the AMap location SDK: the error of a fix. The stand-in only hands on fixes of
 * Android's LocationManager, so its error code is always 0 (no error).
 */
package com.amap.api.location;

public class AMapException {

	public int getErrorCode() {
		return 0;
	}
}
