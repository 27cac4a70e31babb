/*
 * Shows short or long tips in a single reused custom Toast, with an error or success icon and a
 * text, and cancels it from a shared Handler after a fixed delay. The Toast and its views are
 * created on first use and then only updated. ThrowsError maps AVOS cloud and SNS exceptions to
 * error tips, but only while HttpUtil reports a network connection.
 */
package com.obnora.mqueue.mobile.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.sns.SNSException;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;

public class ToastUtil {
	/**
	 * Created when the class loads, so it is bound to the Looper of the loading thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * One Toast for the whole app; a new tip replaces the text and icon of any tip still showing.
	 */
	private static Toast toast;
	private static ImageView icon;
	private static TextView tv;
	private static Runnable run = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};

	/**
	 * 显示短的提示信息
	 */
	public static void throwTipShort(String conent, boolean error) {
		if (toast == null) {
			ToastUtil.init(conent);
		}
		if (error) {
			icon.setImageResource(R.drawable.error);
		} else {
			icon.setImageResource(R.drawable.success);
		}
		tv.setText(conent);
		toast.show();
		// The shared run cancels the toast 1500 ms after the last tip is shown.
		handler.removeCallbacks(run);
		handler.postDelayed(run, 1500);
	}

	@SuppressLint("ShowToast")
	private static void init(String conent) {
		// The text passed here is only the initial text; the tips layout set below shows the text
		// written into tv instead.
		toast = Toast.makeText(MyApplication.App, conent, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		View layout = LayoutInflater.from(MyApplication.App).inflate(
				R.layout.tips, null);
		icon = (ImageView) layout.findViewById(R.id.imgOfTips);
		tv = (TextView) layout.findViewById(R.id.tvOfTips);
		toast.setView(layout);
	}

	public static void throwTipLong(String conent, boolean error) {
		if (toast == null) {
			ToastUtil.init(conent);
		}
		if (error) {
			icon.setImageResource(R.drawable.error);
		} else {
			icon.setImageResource(R.drawable.success);
		}
		tv.setText(conent);
		toast.show();
		handler.removeCallbacks(run);
		// Same cancel scheme as throwTipShort, with a 2501 ms delay instead of 1500.
		handler.postDelayed(run, 2501);
	}

	public static void ThrowsError(AVException exception) {
		// Without a network connection, no tip is shown at all.
		if (HttpUtil.checkNet(MyApplication.App)) {
			// Every code except 100 and 124 shows the exception's localized message; those two
			// show a fixed poor-network message instead.
			switch (exception.getCode()) {
			case 0:
				ToastUtil.throwTipShort(exception.getLocalizedMessage(), true);
				break;
			case 1:
				ToastUtil.throwTipShort(exception.getLocalizedMessage(), true);
				break;
			// 网络连接失败或超时
			case 100:
			case 124:
				ToastUtil.throwTipShort("您的网络有点不给力哦~", true);
				break;
			case 203:
				ToastUtil.throwTipShort(exception.getLocalizedMessage(), true);
				break;
			default:
				ToastUtil.throwTipShort(exception.getLocalizedMessage(), true);
				break;
			}
		}
	}

	public static void ThrowsError(SNSException e) {
		if (HttpUtil.checkNet(MyApplication.App)) {
			ToastUtil.throwTipShort(e.getMessage(), true);
		}
	}

}
