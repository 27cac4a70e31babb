/*
 * Formats the moment 30 days from now as an ISO-8601 UTC string with milliseconds.
 */
package com.obnora.mqueue.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * QQ授权的过期时间：30天后，ISO格式（UTC）
	 */
	public static String getExpireTime() {
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 30L makes the product a long, because 2,592,000,000 ms would overflow an int.
		return format.format(new Date(System.currentTimeMillis() + 30L * 24
				* 60 * 60 * 1000));
	}
}
