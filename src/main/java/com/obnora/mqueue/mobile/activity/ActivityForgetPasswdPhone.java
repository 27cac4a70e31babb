/*
 * Runs a three-step password reset by phone: ask for an SMS code, check the code, then set a new
 * password. Each step is one page of a pager and sends one cloud function call. The reply callback
 * of each call moves the pager to the next page and recolours the step labels. The token that the
 * step-two reply returns is kept in a field and sent with step three, and the phone number typed
 * on page 0 is read again in steps two and three. A successful reset then logs in with the
 * returned username and the new password, links the installation to the user and closes the
 * screen.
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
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

public class ActivityForgetPasswdPhone extends BaseActivity implements View.OnClickListener{
	private ImageView imgBack;
	private MyViewPager mViewPager;
	private TextView textTips1,textTips2,textTips3;
	
	private EditText edit_phone;
	private TextView text_get_code;
	
	private EditText edit_code;
	private TextView text_commit_code;
	
	private EditText edit_passwd;
	private TextView text_set_passwd;
	
	/**
	 * Set from any non-null step-two reply, even when its message does not mark success, and sent
	 * as is by resetpasswd; it stays null until that reply arrives.
	 */
	private String token=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reset_phone);
		
		init();
	}
	
	
	@Override
	public void init() {
		imgBack=(ImageView) findViewById(R.id.imageBack);
		imgBack.setOnClickListener(this);
		
		textTips1=(TextView) findViewById(R.id.textTips1);
		textTips2=(TextView) findViewById(R.id.textTips2);
		textTips3=(TextView) findViewById(R.id.textTips3);
		mViewPager=(MyViewPager) findViewById(R.id.tabpager);
		// Turns off horizontal touch scrolling on the pager, so the steps move on only through the
		// setCurrentItem calls in the reply callbacks.
		mViewPager.setScrollHorizolTounchable(false);
		updateTips(0);
		setViewFlipper();
	}
	
	/**
	 * Positions 0 to 2 mark the matching step label red and the other two black; any other value
	 * leaves the colours unchanged.
	 */
	private void updateTips(int postion){
		switch (postion) {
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
			
		default:
			break;
		}
	}
	/**
	 * The order in which pages are added to the list is the page index: 0 phone, 1 code, 2
	 * password. This must stay in step with the indices passed to setCurrentItem and updateTips.
	 * All three buttons share this activity's onClick, which tells them apart by view id.
	 */
	private void setViewFlipper(){
		LayoutInflater lin=LayoutInflater.from(this);
		View tab_phone=lin.inflate(R.layout.tab_register_phone_1, null);
		View tab_code=lin.inflate(R.layout.tab_register_phone_2, null);
		View tab_passwd=lin.inflate(R.layout.tab_register_phone_3, null);
		List<View> views=new ArrayList<View>();
		views.add(tab_phone);
		views.add(tab_code);
		views.add(tab_passwd);
		
		edit_phone=(EditText) tab_phone.findViewById(R.id.editPhone);
		text_get_code=(TextView) tab_phone.findViewById(R.id.text_get_code);
		text_get_code.setOnClickListener(this);
		
		edit_code=(EditText) tab_code.findViewById(R.id.edit_code);
		text_commit_code=(TextView) tab_code.findViewById(R.id.text_commit_code);
		text_commit_code.setOnClickListener(this);
		
		edit_passwd=(EditText) tab_passwd.findViewById(R.id.edit_passwd);
		text_set_passwd=(TextView) tab_passwd.findViewById(R.id.text_set_passwd);
		text_set_passwd.setOnClickListener(this);
		
		setPageAdapter(views);
	}

	/**
	 * Serves a fixed list of views. instantiateItem adds and returns the view itself, so the
	 * identity test in isViewFromObject matches it. Because the list keeps every view, a page that
	 * was removed can be added again with its typed text still in place.
	 */
	public void setPageAdapter(final List<View> views) {
		PagerAdapter mPagerAdapter = new PagerAdapter() {
					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						return (arg0 == arg1);
					}

					@Override
					public int getCount() {
						return views.size();
					}

					@Override
					public void destroyItem(View container, int position,
							Object object) {
						((ViewPager) container).removeView(views.get(position));
					}

					@Override
					public Object instantiateItem(View container,
							int position) {
						((ViewPager) container).addView(views.get(position));
						return views.get(position);
					}
				};
		mViewPager.setAdapter(mPagerAdapter);
		
	}

	//第一步提交 发送手机验证码请求
	private void SendPhone(String phoneNumber) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("phoneNumber", phoneNumber);
		// A non-null reply is read as a map that holds "msg", and the user moves to the code page.
		// A null reply shows the error and calls restoreSend, which gives the get-code button back
		// its background and enabled state.
		AVCloud.callFunctionInBackground(Constants.GET_PHONE_REQUEST_RESET, params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e) {
						if (object != null) {
							try {
								// If the cast or the "msg" lookup throws, the trace is only
								// printed and the user stays on page 0.
								HashMap<String, Object> hash = (HashMap<String, Object>)(object);
								ToastUtil.throwTipShort(hash.get("msg").toString(), false);
								mViewPager.setCurrentItem(1);
								updateTips(1);
							} catch (Exception e1) {e1.printStackTrace();}
						} else {
							ToastUtil.ThrowsError(e);
							restoreSend();
						}
					}
				});
	}
	
	//第二步提交 验证手机验证码
	private void VerifyPhone(String code,String phoneNumber){
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		params.put("phoneNumber", phoneNumber);
		AVCloud.callFunctionInBackground(Constants.GET_PHONE_VERIFY_RESET, params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e) {
						if (object != null) {
							HashMap<String, Object> hash = (HashMap<String, Object>)(object);
							String result=hash.get("msg").toString();
							// The token is read before the success check, so a reply without
							// success still replaces it.
							token=hash.get("token").toString();
							// Success is judged from the message text: it passes if the text
							// contains "ok" or the other success marker. Otherwise the message is
							// shown as an error toast and the user stays on the code page.
							if(result.contains("ok") || result.contains("成功")){
								ToastUtil.throwTipLong(result, false);
								mViewPager.setCurrentItem(2);
								updateTips(2);
							}else{
								ToastUtil.throwTipLong(result, true);
							}
						} else {ToastUtil.ThrowsError(e);}
					}
				});
	}
	
	

	private void restoreSend(){
    	text_get_code.setBackgroundResource(R.drawable.button_bg_color);
    	text_get_code.setEnabled(true);
    }

	/**
	 * passwd is final because the nested login callback uses it.
	 */
	private void resetpasswd(String phone,final String passwd){
		ToastUtil.throwTipShort("重置密码中...！", false);
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("password", passwd);
		params.put("phoneNumber", phone);
		// The reply must hold "msg" and "username". The login uses the returned username, not the
		// phone number, together with the password just typed.
		AVCloud.callFunctionInBackground(Constants.GET_PHONE_RESET_PASSWORD, params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e) {
						if (object != null) {
							HashMap<String, Object> hash = (HashMap<String, Object>)(object);
							final String result=hash.get("msg").toString();
							String username=hash.get("username").toString();
							if(result.contains("ok") || result.contains("成功")){
								// After a successful login, the user and password are saved,
								// "userId" is written to the current installation and saved,
								// subscriptions are set up, the server message is shown and the
								// screen closes. A failed login only shows the error and leaves
								// the screen open.
								AVUser.logInInBackground(username, passwd, new LogInCallback<AVUser>() {
									@Override
									public void done(AVUser user, AVException e) {
										if(e==null){
											MyApplication.SaveAVUser(user, passwd);
											AVInstallation.getCurrentInstallation().put("userId", user.getObjectId());
			        						AVInstallation.getCurrentInstallation().saveInBackground();
			        						GenericUtil.SubsCribe(ActivityForgetPasswdPhone.this);
											ToastUtil.throwTipShort(result, false);
											finish();
										}else{
											ToastUtil.ThrowsError(e);
										}
									}
			    				});
							}else{ToastUtil.throwTipLong(result, true);}
						} else {ToastUtil.ThrowsError(e);}
					}
				});
	}
	
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			}
		}
		
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view handles hides the soft keyboard. The method returns whether
		// hiding took place.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit animation follows finish, as with the back image.
		if(KeyEvent.KEYCODE_BACK==keyCode){
			finish();
			GenericUtil.setDetailAnimationOut(ActivityForgetPasswdPhone.this);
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

	@Override
	public void onClick(View v) {
		// Each submit button checks its own input, then checks the network before it calls its
		// step. If HttpUtil.checkNet returns false, nothing is sent.
		switch(v.getId()){
		case R.id.imageBack:
			finish();
			GenericUtil.setDetailAnimationOut(ActivityForgetPasswdPhone.this);
			break;
		case R.id.text_get_code:
			// Checks run in order: empty, then phone format, then network. Only the first failed
			// check shows a message.
			if(TextUtils.isEmpty(edit_phone.getText().toString())){
	    		ToastUtil.throwTipShort("请输入手机号！", true);
	    	}else if(!GenericUtil.isMobileNO(edit_phone.getText().toString())){
	    		ToastUtil.throwTipShort("请输入正确的手机号！", true);
	    	}else{
	    		if(HttpUtil.checkNet(this)) SendPhone(edit_phone.getText().toString());
	    	}
			break;
		case R.id.text_commit_code:
			if(TextUtils.isEmpty(edit_code.getText().toString())){
	    		ToastUtil.throwTipShort("请输入验证码！", true);
	    	}else{
	    		// Sends the phone number still held in the page-0 field, since pages keep their
	    		// views.
	    		if(HttpUtil.checkNet(this))VerifyPhone(edit_code.getText().toString(), edit_phone.getText().toString());
	    	}
			break;
		case R.id.text_set_passwd:
			if(TextUtils.isEmpty(edit_passwd.getText().toString())){
	    		ToastUtil.throwTipShort("请输入密码！", true);
	    	}else{
	    		// Sends the page-0 phone number and the new password. The token goes along from
	    		// the field set in step two.
	    		if(HttpUtil.checkNet(this))resetpasswd(edit_phone.getText().toString(),edit_passwd.getText().toString());
	    	}
			break;
		}
	}
}
