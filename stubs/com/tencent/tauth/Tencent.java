/*
 * Stand-in for the Tencent QQ SDK: QQ sign-in. loginWithOEM answers at once, on the main looper,
 * with the token of one stand-in QQ account; the session is valid from then on.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String OPENID = "5A1C0F3E9B2D47E8A6C4B1D2E3F40516";
	private static final String ACCESS_TOKEN = "stand-in-qq-access-token";
	private static final int EXPIRES_IN = 7776000;

	private QQToken token;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int loginWithOEM(Activity activity, String scope,
			final IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		// No QQ login screen opens, unlike the real SDK: the listener always gets one fixed openid
		// and token, and onError and onCancel are never called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("openid", OPENID);
					json.put("access_token", ACCESS_TOKEN);
					json.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				token = new QQToken(OPENID, ACCESS_TOKEN);
				listener.onComplete(json);
			}
		});
		return 0;
	}

	public boolean isSessionValid() {
		return token != null;
	}

	public QQToken getQQToken() {
		return token;
	}
}
