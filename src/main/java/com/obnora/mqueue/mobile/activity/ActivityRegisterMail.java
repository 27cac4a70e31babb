/*
 * Registers a new account with an email and a password. The register button checks that the mail
 * box is filled and well formed, that the password is filled and that the network is up. It then
 * calls register, using the email as both username and email. register builds an AVUser, derives a
 * nickname from the mail and signs up in the background. On success it stores the user, tags the
 * push installation with the user id and subscribes before closing.
 */
package com.obnora.mqueue.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.HttpUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;

public class ActivityRegisterMail extends BaseActivity{
	private TextView textBack;
	private TextView login;
	private EditText edit_Passwd,edit_mail;
	private String nickname="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_mail);
		init();
	}
	@Override
	public void init() {
		textBack=(TextView) findViewById(R.id.textBackOfRegisterMail);
		textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				   finish();
				   GenericUtil.setDetailAnimationOut(ActivityRegisterMail.this);
			}
		});
		
		login=(TextView) findViewById(R.id.textRegisterOfRegisterMail);
		edit_mail=(EditText) findViewById(R.id.editMailOfRegisterMail);
		edit_Passwd=(EditText) findViewById(R.id.editPasswdOfRegisterMail);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(edit_mail.getText().toString())){
						ToastUtil.throwTipShort("请输入邮箱！", true);
				}else if(!GenericUtil.isEmail(edit_mail.getText().toString())){
						ToastUtil.throwTipShort("请输入正确的邮箱格式！", true);
				}else if(TextUtils.isEmpty(edit_Passwd.getText().toString())){
						ToastUtil.throwTipShort("请输入密码！", true);
				}else if(HttpUtil.checkNet(ActivityRegisterMail.this)){
						// The email text is passed twice, once as the username and once as the
						// mail.
						register(edit_mail.getText().toString(),edit_Passwd.getText().toString(),edit_mail.getText().toString());
				}
			}
		});
	}
	private void register(String username,final String passwd,String mail){
		ToastUtil.throwTipShort("新用户注册中...！", false);
		final AVUser user = new AVUser();// 新建 AVUser 对象实例  
		user.setUsername(username);// 设置用户名  
	    user.setPassword(passwd);// 设置密码  
	    user.setEmail(mail);// 设置邮箱  
	    // The nickname is set only when the mail contains '@'. It is the text before the first
	    // '@', so an '@' at index 4 gives the first four characters.
	    boolean  ismail=(mail!=null?true:false)&(mail.indexOf("@")==-1?false:true);
	    if(ismail){
	    	String nickname=mail.substring(0,mail.indexOf("@"));
	    	user.put("nickname",nickname);
	    }
	    user.signUpInBackground(new SignUpCallback() {  
	        public void done(AVException e) {  
	            if (e == null) {  
	               ToastUtil.throwTipShort("注册成功！",false);
	               // The current user is read again after sign-up. When it is present, SaveAVUser
	               // runs before the installation's userId is read from preferences.
	               AVUser currentUser = AVUser.getCurrentUser();
		           if (currentUser != null){
		        	   MyApplication.SaveAVUser(currentUser,passwd);
		        	   AVInstallation.getCurrentInstallation().put("userId",MyApplication.getPreferenceString("userid"));
		        	   AVInstallation.getCurrentInstallation().saveInBackground();
		        	   GenericUtil.SubsCribe(ActivityRegisterMail.this);
		           }else {
		               System.out.println("注册完成，当前未登录...");
		           }
		           // A successful sign-up closes the screen even when no current user is found; on
		           // error the screen stays open for another try.
		           finish();
	            } else {  
	               ToastUtil.ThrowsError(e);
	            }  
	        }  
	    }); 
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard, and the return value tells
		// whether it was hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen with the exit animation before the key is passed on.
		case KeyEvent.KEYCODE_BACK:
			finish();
			GenericUtil.setDetailAnimationOut(this);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
