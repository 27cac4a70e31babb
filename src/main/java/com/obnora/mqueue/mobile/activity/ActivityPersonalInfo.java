/*
 * Shows the signed-in user's profile for editing and saving, and offers logout. init binds the
 * views and takes the current AVUser once, sharing it with both click handlers. It then fills the
 * fields from that user and from stored preferences. Save writes back only the fields that differ
 * from the stored values, saves in the background and stores the result through MyApplication on
 * success. Logout runs only after a confirmation dialog: it clears stored user data, unsubscribes,
 * logs out the AVUser and broadcasts a "finish" intent.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;

public class ActivityPersonalInfo extends BaseActivity{
	private TextView textBack;
	private TextView txtSave,txtExit;
	private EditText editUserName,editMail,editPhone,editPasswd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_person_info);
		init();
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	@Override
	public void init() {
		textBack=(TextView) findViewById(R.id.textBack);
		txtSave=(TextView) findViewById(R.id.textSaveOfPerson);
		txtExit=(TextView) findViewById(R.id.textExitOfPerson);
		editUserName=(EditText) findViewById(R.id.editUserNameOfPerson);
		editPasswd=(EditText) findViewById(R.id.editPasswdOfPerson);
		editMail=(EditText) findViewById(R.id.editEmailOfPerson);
		editPhone=(EditText) findViewById(R.id.editPhoneOfPerson);
		final AVUser user = AVUser.getCurrentUser();
		// Asks the backend to return updated fields on each save, so the shared user object
		// reflects the server's state by the time the callback hands it to SaveAVUser.
		user.setFetchWhenSave(true);
		textBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				GenericUtil.setDetailAnimationOut(ActivityPersonalInfo.this);
			}
		});
		txtSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The username is the only required field; when it is empty a tip is shown and
				// nothing is put or saved.
				if(TextUtils.isEmpty(editUserName.getText().toString())){
					ToastUtil.throwTipShort(getString(R.string.str_tip_account_empty),true);
					return;
				}else{
					// Each field is compared with the value kept in preferences, so unchanged
					// values are not written; for password, mail and phone an empty box also means
					// leave the value as it is.
					if(!editUserName.getText().toString().equals(MyApplication.getPreferenceString("username"))){
						user.put("username",editUserName.getText().toString());
					}
					if(!TextUtils.isEmpty(editPasswd.getText().toString())&&!editPasswd.getText().toString().equals(MyApplication.getPreferenceString("passwd"))){
						user.put("password",editPasswd.getText().toString());
					}
					if(!TextUtils.isEmpty(editMail.getText().toString())&&!editMail.getText().toString().equals(MyApplication.getPreferenceString("mail"))){
						user.setEmail(TextUtils.isEmpty(editMail.getText())?null:editMail.getText().toString());
					}
					if(!TextUtils.isEmpty(editPhone.getText().toString())&&!editPhone.getText().toString().equals(MyApplication.getPreferenceString("phone"))){
						user.put("phone",editPhone.getText().toString());
					}
				}
				// The save runs even when no field changed, and the callback closes the activity
				// on both success and failure.
				user.saveInBackground(new SaveCallback() {  
			        @Override  
			        public void done(AVException e) {  
			           if(e==null){
			        	   // On success the user and the current password box text are handed to
			        	   // MyApplication for storage.
			        	   MyApplication.SaveAVUser(user, editPasswd.getText().toString());
			        	   ToastUtil.throwTipShort("保存 成功!", false);
			           }else{
			        	   ToastUtil.ThrowsError(e);
			           }
			           finish();
			        }  
			    });
				
			}
		});
		txtExit.setOnClickListener(new View.OnClickListener() {
			   @Override
				public void onClick(View view) {
					// Logout happens only on the positive button; the negative button just cancels
					// the dialog.
					new AlertDialog.Builder(ActivityPersonalInfo.this)
					.setTitle("消息提醒")
					.setMessage("退出后您的订单信息将不可见，您是否确定退出？")
					.setIcon(R.drawable.icon_paper1)
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							logOut();
						}
					}).setNegativeButton("撤回",new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	dialog.cancel();
					    }
					}).show();
				}
		});
		// The fields are filled after the listeners are set. The password comes from preferences
		// rather than the user object, and it is the same value that save compares against.
		editUserName.setText(user.getUsername());
		editPasswd.setText(MyApplication.getPreferenceString("passwd"));
		editPhone.setText(user.getString("phone"));
		editMail.setText(user.getEmail());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Stored user data is reset and the subscription removed before the backend logout. A
	 * broadcast with action "finish" then goes to any receiver registered for it; this method does
	 * not finish the activity itself.
	 */
	private void logOut(){
		MyApplication.ResetAVUser();
		GenericUtil.UnSubsCribe(this);
		AVUser.logOut();
		sendBroadcast(new Intent("finish"));
	}
}
