/*
 * Network helpers: a connectivity check, and a blocking GET that returns the UTF-8 body or null.
 */
package com.obnora.mqueue.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
	/**
	 * 检查网络是否连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GET请求：url后接上编码的参数，失败时返回null
	 */
	public static String sendGetRequest(Map<String, Object> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			// Each pair is encoded and followed by &, so url must already end where the first pair
			// goes: "U?" with a=1 gives "U?a=1&".
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
						.append("&");
			}
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			// Connecting and reading each time out after 5 seconds, and a timeout is caught like
			// any other failure.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is closed on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
