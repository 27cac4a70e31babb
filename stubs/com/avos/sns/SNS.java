/*
 * Stand-in for the AVOS Cloud SNS SDK: Weibo (and QQ) sign-in. loginWithCallback answers at once,
 * on the main looper, with the authorization of one stand-in Weibo account: a new access token for
 * its uid, which the stand-in of Weibo's profile API (WeiboApi) then accepts.
 */
package com.avos.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SNS {

	private static Map<SNSType, String> appKeys = new HashMap<SNSType, String>();

	public static void setupPlatform(SNSType type, String appKey,
			String secret, String redirectUrl) {
		appKeys.put(type, appKey);
	}

	public static void loginWithCallback(Activity activity, final SNSType type,
			final SNSCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			// Unlike the real SDK, no authorization screen opens and the activity is ignored: the
			// callback always gets the same uid with a fresh token, and never an error.
			@Override
			public void run() {
				SNSBase base = new SNSBase();
				base.accessToken = UUID.randomUUID().toString();
				base.expiresAt = "2099-12-31T00:00:00.000Z";
				base.userId = "1000000001";
				WeiboApi.tokens.put(base.accessToken, base.userId);
				WeiboApi.install();
				base.appKey = appKeys.get(type);
				callback.done(base, null);
			}
		});
	}

	/**
	 * Empty here, while the real SDK passes this result on to the platform's sign-in handler.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data, SNSType type) {
	}
}
