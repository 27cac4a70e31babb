/*
 * Profile and settings screen. It shows the current user's avatar and display name, a switch for
 * remote push, and rows that lead to history, saved restaurants, rating, feedback, cache clearing,
 * the contract, and the login or profile screens. onResume refreshes the header and the switch
 * every time the screen returns, so edits made elsewhere show up. onClick checks
 * AVUser.getCurrentUser on every tap. Rows that need an account show a short toast when no user
 * with an object id is signed in.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.ImageCacheUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;
import com.obnora.mqueue.mobile.view.SwitchButton;

public class ActivityDynamic extends BaseActivity implements View.OnClickListener {
	private LinearLayout linHistory	,	linExit;
	private LinearLayout linScore	,	linSuggest;
	private LinearLayout linCache	,	linContract;
	private ImageView imgPerson;
	private TextView textNmae;
	
	private LinearLayout linSavedRest;
	
	private SwitchButton mSwitchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic);
		init();
	}

	public void init() {
		// Display and metrics are cached in MyApplication once per process, by the first
		// ActivityDynamic that starts.
		if (MyApplication.display == null) {
			WindowManager windowManager = getWindowManager();
			MyApplication.display = windowManager.getDefaultDisplay();
			MyApplication.metrics = getResources().getDisplayMetrics();
		}
		
		imgPerson	=	(ImageView) findViewById(R.id.imgPerson);
		textNmae	=	(TextView) findViewById(R.id.textName);
		linHistory	= 	(LinearLayout) findViewById(R.id.linearHistoryOfDynamic);
		linSavedRest= (LinearLayout) findViewById(R.id.linearSavedRestOfDynamic);
		
		linScore	= 	(LinearLayout) findViewById(R.id.linearScoreOfDynamic);
		linSuggest	= 	(LinearLayout) findViewById(R.id.linearSuggestOfDynamic);
		linCache	=	(LinearLayout) findViewById(R.id.linearClearCachOfDynamic);
		linContract	=	(LinearLayout) findViewById(R.id.linearContractOfDynamic);
		linExit		=	(LinearLayout)findViewById(R.id.linExit);
		
		mSwitchButton	=	(SwitchButton) findViewById(R.id.switchButtonNotification);
		
		linHistory.setOnClickListener(this);
		linExit.setOnClickListener(this);
		linScore.setOnClickListener(this);
		linCache.setOnClickListener(this);
		imgPerson.setOnClickListener(this);
		linSuggest.setOnClickListener(this);
		linContract.setOnClickListener(this);
		linSavedRest.setOnClickListener(this);
	}
	
	/**
	 * The avatar comes from the user's avatar field, then the stored "avatar" preference, else the
	 * built-in default. The name comes from the nickname field, then the stored nickname, then the
	 * username. Example: an empty nickname field with a stored nickname "abc" shows "abc".
	 */
	private void seticon(){
		ImageCacheUtil ic = new ImageCacheUtil();
		String icon = "http://avatars.example/36e76536b81411e19dc71231380fe523_7.jpg/cover";
		AVUser user = AVUser.getCurrentUser();
		if(user!=null){
			if(!TextUtils.isEmpty(user.getString("avatar"))){
				icon=user.getString("avatar");
			}else if(!TextUtils.isEmpty(MyApplication.getPreferenceString("avatar"))){
				icon=MyApplication.getPreferenceString("avatar");
			}
			
			if(!TextUtils.isEmpty(user.getString("nickname"))){
				textNmae.setText(user.getString("nickname"));
			}else if(!TextUtils.isEmpty(MyApplication.getPreferenceString("nickname"))){
				textNmae.setText(MyApplication.getPreferenceString("nickname"));
			}else{
				textNmae.setText(user.getUsername());
			}
		}else{
			// With no user signed in, the header shows the login label and the default avatar.
			textNmae.setText("登录");
		}
		if(!TextUtils.isEmpty(icon)){
			// The image is loaded through the shared ImageLoader as a circle.
			ic.loadImageCircle(this, MyApplication.imageLoader, imgPerson, icon);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		seticon();
		
		// The switch shows the stored preference. This listener writes no preference itself, so
		// the stored value depends on GenericUtil.SubsCribe and UnSubsCribe.
		mSwitchButton.setChecked(MyApplication.getPreferenceBooL(Constants.STR_NOTIFICATION_REMOTE_PUSH));
		mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true){
					GenericUtil.SubsCribe(ActivityDynamic.this);
				}else{
					GenericUtil.UnSubsCribe(ActivityDynamic.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The user is read on each tap, so a login or logout since onResume is taken into account.
		AVUser user	=	AVUser.getCurrentUser();
		
		Uri uri = null;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.linearHistoryOfDynamic:
			// Signed in means a current user with a non-empty object id. A user object without an
			// id counts as signed out.
			if (user == null||TextUtils.isEmpty(user.getObjectId())) {
				ToastUtil.throwTipShort("您还未登录！", true);
			}else{
				GenericUtil.goNextDetail(this, ActivityHistory.class);
			}
			break;
		
		case R.id.linearSavedRestOfDynamic:
			if (user == null||TextUtils.isEmpty(user.getObjectId())) {
				ToastUtil.throwTipShort("您还未登录！", true);
			}else{
				GenericUtil.goNextDetail(this, ActivitySavedRest.class);
			}
			break;
		
		case R.id.linearScoreOfDynamic:
			// The app page opens in whichever app handles the view intent.
			String hiapk = "http://apk.hiapk.com/appinfo/com.obnora.mqueue.mobile";
			uri = Uri.parse(hiapk);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			GenericUtil.setDetailAnimationIn(ActivityDynamic.this);
			break;

		case R.id.linearSuggestOfDynamic:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startDefaultThreadActivity();
			break;
		case R.id.linearClearCachOfDynamic:
			// Only the disk cache is cleared; images held in memory remain.
			ToastUtil.throwTipShort("本地图片数据已清除！", false);
			MyApplication.imageLoader.clearDiskCache();
			break;
		case R.id.linearContractOfDynamic:
			GenericUtil.goNextDetail(this, ActivityContract.class);
			break;
		case R.id.imgPerson:
			// Tapping the avatar goes to login options when signed out. Otherwise it opens the
			// personal info screen with the plain goNext transition.
			if (user == null||TextUtils.isEmpty(user.getObjectId())) {
				GenericUtil.goNextDetail(this, ActivityLoginOptions.class);
			}else{
				GenericUtil.goNext(this, ActivityPersonalInfo.class);
			}
			break;
		default:
			break;
		}
	}
}
