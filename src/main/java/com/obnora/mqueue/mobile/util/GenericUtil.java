/*
 * Static helpers that start screens with or without slide transitions, check email and mobile
 * number formats, and turn the public push channel on or off while storing that choice as a
 * preference.
 */
package com.obnora.mqueue.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.activity.TabHostActivity;
import com.obnora.mqueue.mobile.bean.Constants;

import java.util.regex.Pattern;

public class GenericUtil {

	public static void goNext(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 打开详情页面，带滑入动画
	 */
	public static void goNextDetail(Activity activity, Class<?> cls) {
		goNext(activity, cls);
		// The transition is set right after startActivity so that it applies to that start.
		setDetailAnimationIn(activity);
	}

	/**
	 * 回到已打开的页面，其上的页面都关闭
	 */
	public static void goNextParent(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		// With both flags, an existing instance of cls comes to the top, the screens above it are
		// closed, and it receives the intent in onNewIntent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public static void setDetailAnimationIn(Activity activity) {
		activity.overridePendingTransition(R.anim.bg_slide_right_in,
				R.anim.bg_slide_left_out);
	}

	public static void setDetailAnimationOut(Activity activity) {
		activity.overridePendingTransition(R.anim.bg_slide_left_in,
				R.anim.bg_slide_right_out);
	}

	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 11位大陆手机号
	 */
	public static boolean isMobileNO(String mobile) {
		// Needs exactly 11 digits, a 1 followed by 3 to 9: 13000000000 matches, while 12000000000
		// does not.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 订阅推送
	 */
	public static void SubsCribe(Context context) {
		// TabHostActivity is the screen passed to the subscription for this channel's
		// notifications.
		PushService.subscribe(context, "public", TabHostActivity.class);
		AVInstallation.getCurrentInstallation().saveInBackground();
		MyApplication.pushPreferenceData(Constants.STR_NOTIFICATION_REMOTE_PUSH, true);
	}

	/**
	 * 取消推送订阅
	 */
	public static void UnSubsCribe(Context context) {
		PushService.unsubscribe(context, "public");
		AVInstallation.getCurrentInstallation().saveInBackground();
		MyApplication.pushPreferenceData(Constants.STR_NOTIFICATION_REMOTE_PUSH, false);
	}
}
