/*
 * Stand-in for the Tencent QQ SDK: the profile of the signed-in QQ account. getUserInfo answers,
 * on the main looper, with the nickname and avatar of the stand-in account.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private static final String NICKNAME = "QQ用户";
	private static final String FIGURE_URL = "http://avatars.example/qq_standin_100.jpg";

	/**
	 * The context and token are ignored, so every account gets the same fixed profile.
	 */
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("nickname", NICKNAME);
					json.put("figureurl_qq_2", FIGURE_URL);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(json);
			}
		});
	}
}
