/*
 * Login screen offering account-and-password sign-in, QQ and Weibo sign-in, and popups that lead
 * to registration or password reset. Every button click is routed through onClick. Password login
 * posts runProgress to mHandler, which animates the login button text through message 101 until
 * doLogin's callback removes it and sends 102 to restore the button. Third-party login first gets
 * a token from the provider SDK, logs into AVUser with that auth data, stores the user through
 * saveUser, and then RefreshAvUserInfo fills in a missing avatar or nickname from the matching
 * provider. The shared type field picks that provider branch and is also the platform passed to
 * SNS.onActivityResult.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestPasswordResetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.sns.SNS;
import com.avos.sns.SNSBase;
import com.avos.sns.SNSCallback;
import com.avos.sns.SNSException;
import com.avos.sns.SNSType;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.bean.AuthReply;
import com.obnora.mqueue.mobile.service.XmlToListService;
import com.obnora.mqueue.mobile.util.DateUtils;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.HttpUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoginOptions extends BaseActivity implements
		View.OnClickListener {

	private TextView textTitle;
	private ImageView btnback;

	private EditText edit_user;
	private EditText edit_passwd;
	private TextView textLogin;

	private TextView textRegister;
	private TextView textForgetPasswd;
	// third-party login widgets
	private TextView textQQ;
	private TextView textWeibo;

	/**
	 * Holds whichever popup was shown last. Both show methods overwrite it, and the popup-button
	 * cases in onClick dismiss it.
	 */
	private PopupWindow pw;
	// popup widgets
	private TextView txt_pop_cancel;
	private TextView txt_pop_phone;
	private TextView txt_pop_mail;
	private Tencent mTencent;
	/**
	 * Number of dots shown after the login label. It cycles 1, 2, 3 on each 101 message.
	 */
	private int count = 0;

	private UserInfo mInfo;
	ProgressBar progress;

	/**
	 * init must run after setContentView because it looks up views in that layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_options);
		init();
	}

	@Override
	public void init() {
		progress = (ProgressBar) findViewById(R.id.progress);
		// The QQ client is created once here so that doQQLogin and updateUserInfo can both use it.
		// The app id comes from a string resource.
		mTencent = Tencent.createInstance(getString(R.string.str_auth_qq_id),
				getApplicationContext());
		textTitle = (TextView) findViewById(R.id.textTitleOfDetail);
		textTitle.setText("登录");
		btnback = (ImageView) findViewById(R.id.imgbtnBack);

		textRegister = (TextView) findViewById(R.id.textRegisterOfLoginOption);
		textLogin = (TextView) findViewById(R.id.txt_loginOfLoginOption);
		textForgetPasswd = (TextView) findViewById(R.id.txt_forgetPasswdOfLoginOption);
		edit_user = (EditText) findViewById(R.id.editUserNameOfLoginOption);
		edit_passwd = (EditText) findViewById(R.id.editPasswdOfLoginOption);
		textQQ = (TextView) findViewById(R.id.textQQOfLoginOption);
		textWeibo = (TextView) findViewById(R.id.textWeiboOfLoginOption);

		btnback.setOnClickListener(this);
		textRegister.setOnClickListener(this);
		textQQ.setOnClickListener(this);
		textWeibo.setOnClickListener(this);
		textLogin.setOnClickListener(this);
		textForgetPasswd.setOnClickListener(this);
	}

	// 注册方式选择
	private void showRegisterPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.pop_register, null);
		txt_pop_cancel = (TextView) layout
				.findViewById(R.id.textCancleOfPopRegister);
		txt_pop_cancel.setOnClickListener(this);
		txt_pop_phone = (TextView) layout
				.findViewById(R.id.textPhoneOfPopRegister);
		txt_pop_phone.setOnClickListener(this);
		txt_pop_mail = (TextView) layout
				.findViewById(R.id.textMailOfPopRegister);
		txt_pop_mail.setOnClickListener(this);
		// The popup spans the display width and fills the parent height. The true argument makes
		// it focusable so it receives touches.
		pw = new PopupWindow(layout, MyApplication.display.getWidth(),
				LayoutParams.MATCH_PARENT, true);
		// A background drawable is set so that touches outside the popup can dismiss it together
		// with setOutsideTouchable.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.AnimBottom);
		pw.showAsDropDown(btnback);
	}

	// 忘记密码
	private void showForgetPasswdPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built the same way as the register popup but from the forget-password layout. The three
		// click fields are reused, so only the view ids in onClick tell the two popups apart.
		View layout = inflater.inflate(R.layout.pop_forget_passwd, null);
		txt_pop_cancel = (TextView) layout
				.findViewById(R.id.textCancleOfPopForgetPasswd);
		txt_pop_cancel.setOnClickListener(this);
		txt_pop_phone = (TextView) layout
				.findViewById(R.id.textPhoneOfPopForgetPasswd);
		txt_pop_phone.setOnClickListener(this);
		txt_pop_mail = (TextView) layout
				.findViewById(R.id.textMailOfPopForgetPasswd);
		txt_pop_mail.setOnClickListener(this);
		pw = new PopupWindow(layout, MyApplication.display.getWidth(),
				LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.AnimBottom);
		pw.showAsDropDown(btnback);
	}

	private void showMailInput() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View edititem = LayoutInflater.from(this).inflate(
				R.layout.people_input, null);
		final EditText edit = (EditText) edititem.findViewById(R.id.editPeople);
		build.setView(edititem);
		build.setTitle("请输入您的注册邮箱重置密码");
		build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty entry only shows a tip. The dialog still closes, because AlertDialog
				// buttons dismiss it by default.
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					System.out.println("邮箱： " + edit.getText().toString());
					forgetPasswd(edit.getText().toString());
				} else {
					ToastUtil.throwTipShort("请输入邮箱！", true);
				}
			}

		});
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		});
		build.show();
	}

	/**
	 * Asks the AVUser backend to send reset instructions to mail. The callback then shows either
	 * the address on success or the error.
	 */
	private void forgetPasswd(final String mail) {
		// 发送忘记密码指令到邮箱地址
		AVUser.requestPasswordResetInBackground(mail,
				new RequestPasswordResetCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							ToastUtil.throwTipShort("已发送一份重置密码的指令到用户的邮箱：\n"
									+ mail, false);
						} else {
							ToastUtil.ThrowsError(e);
						}
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imgbtnBack:
			finish();
			GenericUtil.setDetailAnimationOut(this);
			break;
		case R.id.textRegisterOfLoginOption:
			showRegisterPopWindow();
			break;
		case R.id.txt_loginOfLoginOption:
			// Validation stops at the first empty field, so each click shows at most one tip.
			if (TextUtils.isEmpty(edit_user.getText().toString())) {
				ToastUtil.throwTipShort("请输入用户名！", true);
				break;
			}
			if (TextUtils.isEmpty(edit_passwd.getText().toString())) {
				ToastUtil.throwTipShort("请输入密码！", true);
				break;
			}
			// When checkNet fails nothing is started, so neither the animation nor the request
			// runs.
			if (HttpUtil.checkNet(this)) {
				String username = edit_user.getText().toString();
				String password = edit_passwd.getText().toString();
				// Posting runProgress starts the dot animation. Its first 101 message makes the
				// login button unclickable while the request is pending.
				mHandler.post(runProgress);
				doLogin(username, password);
			}
			break;
		case R.id.txt_forgetPasswdOfLoginOption:
			showForgetPasswdPopWindow();
			break;
		case R.id.textQQOfLoginOption:
			doQQLogin();
			break;
		case R.id.textWeiboOfLoginOption:
			doSinaLogin();
			break;
		// pw is set here, because these ids only exist in layouts inflated by
		// showRegisterPopWindow or showForgetPasswdPopWindow.
		case R.id.textCancleOfPopForgetPasswd:
			pw.dismiss();
			break;
		case R.id.textPhoneOfPopForgetPasswd:
			// Opening the phone reset screen also finishes this activity, so going back does not
			// return here.
			GenericUtil.goNextDetail(this, ActivityForgetPasswdPhone.class);
			pw.dismiss();
			this.finish();
			break;
		case R.id.textMailOfPopForgetPasswd:
			pw.dismiss();
			showMailInput();
			break;
		case R.id.textCancleOfPopRegister:
			pw.dismiss();
			break;
		case R.id.textPhoneOfPopRegister:
			GenericUtil.goNextDetail(this, ActivityRegisterPhone.class);
			pw.dismiss();
			this.finish();
			break;
		case R.id.textMailOfPopRegister:
			GenericUtil.goNextDetail(this, ActivityRegisterMail.class);
			pw.dismiss();
			this.finish();
			break;
		default:
			break;
		}
	}

	private void doLogin(String username, final String password) {
		// When a current user already exists, the server call is skipped. The animation is stopped
		// and the screen closes.
		AVUser cu = AVUser.getCurrentUser();
		if (cu != null) {
			ToastUtil.throwTipShort("已登录！", false);
			mHandler.removeCallbacks(runProgress);
			finish();
		} else {
			AVUser.logInInBackground(username, password,
					new LogInCallback<AVUser>() {
						@Override
						public void done(AVUser user, AVException e) {
							if (user != null) {
								// 登录成功
								ToastUtil.throwTipShort("登录成功！", false);
								// Stores the user with the typed password, then writes the user's
								// object id into the installation record and saves that record in
								// the background.
								MyApplication.SaveAVUser(user, password);
								AVInstallation.getCurrentInstallation().put(
										"userId", user.getObjectId());
								AVInstallation.getCurrentInstallation()
										.saveInBackground();
								GenericUtil.SubsCribe(ActivityLoginOptions.this);
								ActivityLoginOptions.this.finish();
							} else {
								ToastUtil.ThrowsError(e);
							}
							// Runs on both success and failure. Stopping runProgress and sending
							// 102 restores the login label and makes the button clickable again.
							mHandler.removeCallbacks(runProgress);
							mHandler.sendEmptyMessage(102);
						}

					});
		}
	}

	private SNSBase mSNSBase;
	/**
	 * Defaults to QQ and is overwritten by doQQLogin or doSinaLogin. RefreshAvUserInfo and
	 * onActivityResult both read it.
	 */
	private SNSType type = SNSType.AVOSCloudSNSQQ;

	private void doSinaLogin() {
		progress.setVisibility(View.VISIBLE);
		// type is set before the login starts because onActivityResult later forwards it to SNS.
		type = SNSType.AVOSCloudSNSSinaWeibo;
		try {
			SNS.setupPlatform(type, getString(R.string.str_auth_weibo_id),
					getString(R.string.str_auth_weibo_sec),
					"http://app.example");
			SNS.loginWithCallback(ActivityLoginOptions.this, type, myCallback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the Weibo SNS login result. On success it keeps the SNSBase in mSNSBase, because
	 * RefreshAvUserInfo later reads its appKey, accessToken and userId.
	 */
	final SNSCallback myCallback = new SNSCallback() {
		@Override
		public void done(SNSBase object, SNSException e) {
			if (e == null) {
				mSNSBase = object;
				final AVUser user = AVUser.getCurrentUser();
				// If a user is already signed in, only the profile refresh runs. Otherwise the
				// Weibo token, expiry and user id become third-party auth data for an AVUser
				// login.
				if (user != null) {
					//增加用户数据
					RefreshAvUserInfo();
				} else {
					// 当前无用户，使用微博授权登录
					AVUser.AVThirdPartyUserAuth userAuth = new AVUser.AVThirdPartyUserAuth(
							mSNSBase.accessToken, mSNSBase.expiresAt, "weibo");
					userAuth.setUserId(mSNSBase.userId);
					AVUser.loginWithAuthData(AVUser.class, userAuth,
							new LogInCallback<AVUser>() {
								@Override
								public void done(AVUser user, AVException e) {
									if (e != null) {
										ToastUtil.ThrowsError(e);
									} else {
										System.out.println("临时生成的用户名："
												+ user.getUsername());
										saveUser(
												user,
												user.get("password") != null ? user
														.get("password")
														.toString() : "");
										RefreshAvUserInfo();
									}
								}
							});
				}
			} else {
				ToastUtil.ThrowsError(e);
			}
		}
	};

	/**
	 * Assumes a current user exists, since both callers reach it after a login. It saves the user
	 * again, then fetches profile data only when avatar or nickname is empty; otherwise it just
	 * hides the progress bar. QQ goes through updateUserInfo. Weibo calls the user-show API with
	 * source, access_token and uid, then copies avatar_large and screen_name into the user and the
	 * preferences.
	 */
	private void RefreshAvUserInfo() {
		final AVUser avUser = AVUser.getCurrentUser();
		avUser.setFetchWhenSave(true);
		System.out.println("临时生成的用户名：" + avUser.getUsername());
		saveUser(avUser, avUser.get("password") != null ? avUser.get("password")
				.toString() : "");
		if (TextUtils.isEmpty(avUser.getString("avatar"))
				|| TextUtils.isEmpty(avUser.getString("nickname"))) {
			if (type == SNSType.AVOSCloudSNSQQ) {
				updateUserInfo(avUser);
			} else if (type == SNSType.AVOSCloudSNSSinaWeibo) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("source", mSNSBase.appKey);
				params.put("access_token", mSNSBase.accessToken);
				params.put("uid", mSNSBase.userId);
				String str_result = HttpUtil.sendGetRequest(params,
						"https://api.weibo.com/2/users/show.json?");
				// A null response leaves the user and the preferences unchanged.
				if (str_result != null) {
					JSONObject jb;
					try {
						jb = new JSONObject(str_result);
						avUser.put("avatar", jb.get("avatar_large").toString());
						avUser.put("nickname", jb.get("screen_name").toString());
						MyApplication.pushPreferenceData("avatar",
								jb.get("avatar_large").toString());
						MyApplication.pushPreferenceData("nickname",
								jb.get("screen_name").toString());
						// finish runs whether the save succeeds or fails, so the screen closes
						// once the save reports back.
						avUser.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								if (e == null) {
									ToastUtil.throwTipShort("登录成功!", false);
								} else {
									ToastUtil.ThrowsError(e);
								}
								finish();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Base QQ listener. onComplete casts the response to JSONObject and hands it to doComplete,
	 * which subclasses override. Cancel and error each show a tip.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onCancel() {
			ToastUtil.throwTipShort("onCancel:", true);
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.throwTipShort("onError: " + e.errorDetail, true);
		}
	};

	private void doQQLogin() {
		progress.setVisibility(View.VISIBLE);
		type = SNSType.AVOSCloudSNSQQ;
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				try {
					// GetAuth parses the QQ response into an access token and open id. A null
					// result skips the login.
					AuthReply ar = XmlToListService.GetAuth(values.toString());
					if (ar != null) {
						AVUser.AVThirdPartyUserAuth userAuth = new AVUser.AVThirdPartyUserAuth(
								ar.getAccessToken(),
								DateUtils.getExpireTime(), "qq");
						userAuth.setUserId(ar.getOpenID());
						AVUser.loginWithAuthData(AVUser.class, userAuth,
								new LogInCallback<AVUser>() {
									@Override
									public void done(AVUser user, AVException e) {
										if (e != null) {
											ToastUtil.ThrowsError(e);
										} else {
											System.out.println("临时生成的用户名："
													+ user.getUsername());
											// Same post-login steps as the Weibo path: store the
											// user, with an empty password if none is set, then
											// refresh the profile.
											saveUser(
													user,
													user.get("password") != null ? user
															.get("password")
															.toString() : "");
											RefreshAvUserInfo();
										}
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onCancel() {
				// Keeps the base cancel tip and also hides the progress bar that doQQLogin showed.
				super.onCancel();
				progress.setVisibility(View.GONE);
			}
		};
		try {
			// Any exception raised while starting the QQ login is only printed.
			mTencent.loginWithOEM(this, "all", listener, "10000144",
					"10000144", "xxxx");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the QQ session is valid. It fetches the QQ profile and copies figureurl_qq_2
	 * and nickname onto the user.
	 */
	private void updateUserInfo(final AVUser user) {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					ToastUtil.throwTipShort(e.errorMessage, true);
				}

				@Override
				public void onComplete(final Object response) {
					System.out.println("用户基本信息：" + response.toString());
					JSONObject json;
					try {
						json = new JSONObject(response.toString());
						user.setFetchWhenSave(true);
						user.put("avatar", json.get("figureurl_qq_2"));
						user.put("nickname", json.get("nickname"));
						// save() is synchronous, so the callback waits for the server reply. A
						// failed save shows the error, and finish still runs afterwards.
						user.save();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (AVException e) {
						ToastUtil.ThrowsError(e);
						e.printStackTrace();
					}
					System.out.println("本地保存的nickname:"
							+ user.get("nickname"));
					// The screen closes whether parsing and saving succeeded or not.
					finish();
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to SNS along with the platform currently held in
		// type.
		SNS.onActivityResult(requestCode, resultCode, data, type);
	}

	/**
	 * Created on the UI thread as a field, so this no-argument Handler delivers messages there.
	 * Message 101 advances the dots and disables the button; 102 restores the label and re-enables
	 * it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				count++;
				// Ticks give one, two, then three dots; the fourth tick resets count to 1, so one
				// dot shows again.
				if (count > 3) {
					count = 1;
				}
				String text = "登录中";
				for (int i = 0; i < count; i++) {
					text += ".";
				}
				textLogin.setClickable(false);
				textLogin.setText(text);
				break;
			case 102:
				textLogin.setText(getResources().getString(
						R.string.str_header_login));
				textLogin.setClickable(true);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Post-login step shared by the QQ and Weibo paths, matching the password path: store the user
	 * and password, link the installation to the object id, then subscribe through GenericUtil.
	 */
	private void saveUser(final AVUser user, String passwd) {
		MyApplication.SaveAVUser(user, passwd);
		AVInstallation.getCurrentInstallation().put("userId",
				user.getObjectId());
		AVInstallation.getCurrentInstallation()
				.saveInBackground();
		GenericUtil.SubsCribe(this);
	}

	/**
	 * Reposts itself every 1000 ms and sends 101 on each tick, so the dots animate until doLogin's
	 * removeCallbacks stops it.
	 */
	private Runnable runProgress = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(101);
			mHandler.postDelayed(runProgress, 1000);
		}
	};
}
