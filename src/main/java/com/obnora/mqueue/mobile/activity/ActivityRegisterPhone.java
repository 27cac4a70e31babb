/*
 * Walks a new user through phone registration on three pager pages: enter a phone number, enter
 * the code sent to it, then set a password. On the first page a click checks the number locally,
 * then queries AVUser rows for a matching "phone" field, and only when none exists calls the
 * send-code cloud function; that call's success moves the pager to page 1. On the code page a
 * click calls the verify cloud function, which advances to page 2 when the reply message contains
 * "ok" or "成功". On the password page a click signs up an AVUser with the phone as username and,
 * when a current user results, saves it and links it to the installation before closing. Pages
 * change only through these callbacks, and updateTips keeps the red tip in step with them.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SignUpCallback;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.HttpUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;
import com.obnora.mqueue.mobile.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRegisterPhone extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgBack;
	private MyViewPager mViewPager;
	private TextView textTips1, textTips2, textTips3;

	private EditText edit_phone;
	private TextView text_get_code;

	private EditText edit_code;
	private TextView text_commit_code;

	private EditText edit_passwd;
	private TextView text_set_passwd;

	/**
	 * Has no cases, so any message sent to it is ignored; the network callbacks in this class
	 * update views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_phone);

		init();
	}

	@Override
	public void init() {
		imgBack = (ImageView) findViewById(R.id.imageBack);
		imgBack.setOnClickListener(this);
		textTips1 = (TextView) findViewById(R.id.textTips1);
		textTips2 = (TextView) findViewById(R.id.textTips2);
		textTips3 = (TextView) findViewById(R.id.textTips3);
		mViewPager = (MyViewPager) findViewById(R.id.tabpager);
		// Called with false before the adapter is set; page changes in this class come only from
		// setCurrentItem in the SendPhone and VerifyPhone callbacks.
		mViewPager.setScrollHorizolTounchable(false);
		// Page 0 is the starting page, so its tip is red before any page is shown.
		updateTips(0);
		setViewFlipper();
	}

	/**
	 * Colours the tip for the given page red and the other two black; a value outside 0 to 2
	 * leaves all colours unchanged.
	 */
	private void updateTips(int pos) {
		switch (pos) {
		case 0:
			textTips1.setTextColor(Color.RED);
			textTips2.setTextColor(Color.BLACK);
			textTips3.setTextColor(Color.BLACK);
			break;
		case 1:
			textTips1.setTextColor(Color.BLACK);
			textTips2.setTextColor(Color.RED);
			textTips3.setTextColor(Color.BLACK);
			break;
		case 2:
			textTips1.setTextColor(Color.BLACK);
			textTips2.setTextColor(Color.BLACK);
			textTips3.setTextColor(Color.RED);
			break;
		}
	}

	/**
	 * Inflates the three page layouts once and keeps their inputs and buttons in fields, so
	 * onClick can read any page at any time. The list order is phone, code, password, and the
	 * indexes 1 and 2 in the callbacks rely on that order.
	 */
	private void setViewFlipper() {
		LayoutInflater lin = LayoutInflater.from(this);
		View tab_phone = lin.inflate(R.layout.tab_register_phone_1, null);
		View tab_code = lin.inflate(R.layout.tab_register_phone_2, null);
		View tab_passwd = lin.inflate(R.layout.tab_register_phone_3, null);
		final List<View> views = new ArrayList<View>();
		views.add(tab_phone);
		views.add(tab_code);
		views.add(tab_passwd);

		edit_phone = (EditText) tab_phone.findViewById(R.id.editPhone);
		text_get_code = (TextView) tab_phone.findViewById(R.id.text_get_code);
		text_get_code.setOnClickListener(this);

		edit_code = (EditText) tab_code.findViewById(R.id.edit_code);
		text_commit_code = (TextView) tab_code
				.findViewById(R.id.text_commit_code);
		text_commit_code.setOnClickListener(this);

		edit_passwd = (EditText) tab_passwd.findViewById(R.id.edit_passwd);
		text_set_passwd = (TextView) tab_passwd
				.findViewById(R.id.text_set_passwd);
		text_set_passwd.setOnClickListener(this);
		setPageAdapter(views);
	}

	/**
	 * The adapter hands out views from the fixed list instead of creating new ones, so
	 * instantiateItem returns the same object it adds and isViewFromObject can compare by
	 * identity.
	 */
	public void setPageAdapter(final List<View> views) {

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Only detaches the view from the pager; the view stays in the list, so its EditText
			// keeps any typed text if it is added back.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(views.get(position));

				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			GenericUtil.setDetailAnimationOut(this);
			break;
		case R.id.text_get_code:
			// Later steps read this field again, so the phone field must still hold the checked
			// number when the code and password pages are used.
			if (TextUtils.isEmpty(edit_phone.getText().toString())) {
				ToastUtil.throwTipShort("请输入手机号！", true);
			} else {
				if (!GenericUtil.isMobileNO(edit_phone.getText().toString())) {
					ToastUtil.throwTipShort("请输入正确的手机号！", true);
				} else {
					// Each step sends its request only when HttpUtil.checkNet returns true.
					if (HttpUtil.checkNet(this)) {
						VerifyPhoneExist(edit_phone.getText().toString());
					}
				}
			}
			break;
		case R.id.text_commit_code:
			if (TextUtils.isEmpty(edit_code.getText().toString())) {
				ToastUtil.throwTipShort("请输入验证码！", true);
			} else {
				if (HttpUtil.checkNet(this)) {
					// The code is verified together with the number read again from the first
					// page's field.
					VerifyPhone(edit_code.getText().toString(), edit_phone
							.getText().toString());
				}
			}
			break;
		case R.id.text_set_passwd:
			if (TextUtils.isEmpty(edit_passwd.getText().toString())) {
				ToastUtil.throwTipShort("请输入密码！", true);
			} else {
				// Registration uses the number from the first page, not a copy kept at the time
				// the code was verified.
				if (HttpUtil.checkNet(this))
					register(edit_phone.getText().toString(), edit_passwd
							.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 向手机号码发送验证码
	 * 
	 * @param phoneNum
	 */
	private void SendPhone(String phoneNum) {
		// The response is cast to a map and its "msg" value is shown; if the cast or a missing msg
		// throws, the exception is only printed and the pager stays on page 0.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phoneNumber", phoneNum);
		AVCloud.callFunctionInBackground(Constants.GET_SEND_VERIFY, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object response, AVException error) {
						if (response != null) {
							try {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> hash = (HashMap<String, Object>) response;
								ToastUtil.throwTipLong(hash.get("msg")
										.toString(), false);
								mViewPager.setCurrentItem(1);
								updateTips(1);

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// A null response means the send failed; restoreSend makes the
							// get-code button usable again.
							ToastUtil.ThrowsError(error);
							restoreSend();
						}
					}

				});
	}

	/**
	 * 验证验证码是否正确
	 * 
	 * @param code
	 * @param phoneNumber
	 */
	private void VerifyPhone(String code, String phoneNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		params.put("phoneNumber", phoneNumber);

		AVCloud.callFunctionInBackground(Constants.GET_VERIFY_PHONE, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object response, AVException error) {
						if (response != null) {
							String text = ((HashMap<String, Object>) response)
									.get("msg").toString();
							// Success is decided by the message text alone: a msg containing "ok"
							// or "成功" advances to the password page, while any other text is shown
							// as an error and the user stays on the code page.
							if (text.contains("ok") || text.contains("成功")) {
								ToastUtil.throwTipLong(text, false);
								mViewPager.setCurrentItem(2);
								updateTips(2);
							} else {
								ToastUtil.throwTipLong(text, true);
							}
						} else {
							ToastUtil.ThrowsError(error);
						}
					}
				});
	}

	/**
	 * 查询手机号码是否存在
	 * 
	 * @param phoneNumber
	 */
	private void VerifyPhoneExist(String phoneNumber) {
		AVQuery<AVUser> query = AVQuery.getQuery(AVUser.class);
		query.whereEqualTo("phone", phoneNumber);
		query.findInBackground(new FindCallback<AVUser>() {
			@Override
			public void done(List<AVUser> results, AVException e) {
				if (e == null) {
					// Any matching user stops the flow with a prompt to log in; only an empty or
					// null result goes on to send a code.
					if (results != null && results.size() > 0) {
						ToastUtil.throwTipShort("此手机号已经注册，请直接登录!", true);
					} else {
						SendPhone(phoneNumber);
					}
				} else {
					ToastUtil.ThrowsError(e);
				}
			}
		});

	}

	/**
	 * 恢复发送验证的状态
	 */
	private void restoreSend() {
		// Puts the get-code button back to its normal background and makes it clickable; it runs
		// only after a failed send.
		text_get_code.setBackgroundResource(R.drawable.button_bg_color);
		text_get_code.setEnabled(true);
	}

	/**
	 * 注册用户，成功后关闭当前页面
	 * 
	 * @param phone
	 * @param passwd
	 */
	private void register(String phone, String passwd) {
		ToastUtil.throwTipShort("新用户注册中...！", false);
		final AVUser user = new AVUser();// 新建AVUser对象实例
		user.setUsername(phone);// 设置用户名
		user.setPassword(passwd);// 设置密码
		// The "phone" field holds the same number as the username, and VerifyPhoneExist searches
		// on this field; nickname also starts as the number.
		user.put("phone", phone);
		user.put("nickname", phone);
		user.put("phoneVerified", true);
		user.signUpInBackground(new SignUpCallback() {
			public void done(AVException e) {
				if (e == null) {
					// 注册成功
					ToastUtil.throwTipShort("注册成功！", false);
					// After sign-up the current user is read again; only when one exists is it
					// saved together with the entered password and linked to the installation.
					AVUser user = AVUser.getCurrentUser();
					if (user != null) {
						MyApplication.SaveAVUser(user, passwd);
						// 将用户ID保存到安装对象中....
						AVInstallation.getCurrentInstallation().put("userId",
								MyApplication.getPreferenceString("userid"));
						AVInstallation.getCurrentInstallation().saveInBackground();
						// 注册频道
						GenericUtil.SubsCribe(ActivityRegisterPhone.this);
						System.out.println("注册频道...");
					} else {
						// 用户未登陆状态
						System.out.println("注册完成，当前未登录...");
					}
					// The page closes after any successful sign-up, whether or not a current user
					// was found.
					finish();

				} else {
					// 失败
					ToastUtil.throwTipShort("注册失败！" + (e == null ? "" : e
							.getMessage()), true);
				}
			}
		});
	}

	/**
	 * Any touch that reaches the activity hides the soft keyboard, and the return value reports
	 * whether it was hidden.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the detail exit animation, and the key is still passed to the
		// superclass afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			GenericUtil.setDetailAnimationOut(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		System.out.println("注册页面： 我 没血了~暂停");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
