/*
 * Drives the account flows through the real screens: password login, mail and phone registration,
 * password reset, two third-party logins, and editing or leaving the personal info. Each test
 * starts the app with App.start and reaches the login screen from the Me tab. It acts with
 * App.click, type and tap, then checks the toast text, whether a screen is finishing, and the
 * AVUser current user. StubBackend stands in for the server, and the tests read the messages it
 * sends to learn SMS codes and reset mails.
 */
package com.obnora.mqueue.mobile;

import static com.obnora.mqueue.mobile.App.click;
import static com.obnora.mqueue.mobile.App.next;
import static com.obnora.mqueue.mobile.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.StubBackend;
import com.obnora.mqueue.mobile.activity.ActivityDynamic;
import com.obnora.mqueue.mobile.activity.ActivityForgetPasswdPhone;
import com.obnora.mqueue.mobile.activity.ActivityLoginOptions;
import com.obnora.mqueue.mobile.activity.ActivityPersonalInfo;
import com.obnora.mqueue.mobile.activity.ActivityRegisterPhone;
import com.obnora.mqueue.mobile.activity.TabHostActivity;

public class AccountTest extends AppTest {

	@Test
	public void logInWithPassword() {
		// The account exists without mail or phone, and signUp logs out again, so the login screen
		// starts with no current user.
		signUp("alice", "pw1", null, null);
		ActivityLoginOptions login = loginScreen(App.start());
		// Both fields are empty here. The name is checked before the password, so each missing
		// field gives its own toast in turn.
		click(login, R.id.txt_loginOfLoginOption);
		assertEquals("请输入用户名！", toast());
		type(login, R.id.editUserNameOfLoginOption, "alice");
		click(login, R.id.txt_loginOfLoginOption);
		assertEquals("请输入密码！", toast());
		type(login, R.id.editPasswdOfLoginOption, "nope");
		click(login, R.id.txt_loginOfLoginOption);
		assertEquals("用户名和密码不匹配", toast());
		// A wrong password keeps the screen open and creates no session.
		assertFalse(login.isFinishing());
		assertNull(AVUser.getCurrentUser());
		type(login, R.id.editPasswdOfLoginOption, "pw1");
		click(login, R.id.txt_loginOfLoginOption);
		assertEquals("登录成功！", toast());
		assertTrue(login.isFinishing());
		assertEquals("alice", AVUser.getCurrentUser().getUsername());
		// No shared-preference value equals the password, so a successful login must not store it
		// in plain form.
		assertFalse(MyApplication.sp.getAll().containsValue("pw1"));

		// logged in already: the screen closes and its progress stops
		login = App.open(new Intent(App.context(), ActivityLoginOptions.class));
		// This login screen was opened while a session already existed.
		type(login, R.id.editUserNameOfLoginOption, "alice");
		type(login, R.id.editPasswdOfLoginOption, "pw1");
		click(login, R.id.txt_loginOfLoginOption);
		assertEquals("已登录！", toast());
		assertTrue(login.isFinishing());
		// Advancing the clock lets any delayed work on the button run, after which its label must
		// be back to its resting text.
		App.passTime(3000);
		assertEquals("登录", ((TextView) login.findViewById(R.id.txt_loginOfLoginOption)).getText().toString());
	}

	@Test
	public void registerByMail() {
		registerByMail(App.start(), "bob@example.com");
		assertEquals("注册成功！", toast());
		assertEquals("bob@example.com", AVUser.getCurrentUser().getEmail());
		assertEquals("bob", AVUser.getCurrentUser().getString("nickname"));
	}

	@Test
	public void registerByPhone() {
		ActivityLoginOptions login = loginScreen(App.start());
		click(login, R.id.textRegisterOfLoginOption);
		// Choosing the phone option in the popup finishes the login screen at once, and the phone
		// screen is started in its place.
		App.tap(App.popup(R.id.textPhoneOfPopRegister));
		assertTrue(login.isFinishing());
		ActivityRegisterPhone phone = next(login);
		String code = sendCode(phone, "13800000001");
		// The code typed here always differs from the real one: if the sent code is 000000 it
		// types 111111, otherwise 000000.
		type(phone, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
		click(phone, R.id.text_commit_code);
		assertEquals("验证码错误，请重新输入", toast());
		// A wrong code keeps the pager on page 1, the code page. Only a right code moves it to
		// page 2, the password page.
		assertEquals(1, pager(phone).getCurrentItem());
		type(phone, R.id.edit_code, code);
		click(phone, R.id.text_commit_code);
		assertEquals(2, pager(phone).getCurrentItem());
		type(phone, R.id.edit_passwd, "pw2");
		click(phone, R.id.text_set_passwd);
		assertEquals("注册成功！", toast());
		assertTrue(phone.isFinishing());
		assertEquals("13800000001", AVUser.getCurrentUser().getString("phone"));
	}

	@Test
	public void resetPassword() {
		// This account has both a mail address and a phone, so it can be reset either way.
		signUp("carol", "old", "carol@example.com", "13800000002");
		TabHostActivity tabs = App.start();
		ActivityLoginOptions login = loginScreen(tabs);
		click(login, R.id.txt_forgetPasswdOfLoginOption);
		App.tap(App.popup(R.id.textMailOfPopForgetPasswd));
		// The mail reset asks for the address in an AlertDialog, not in a screen, so the test
		// fills the dialog's editPeople field and presses its positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.editPeople)).setText("carol@example.com");
		App.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(toast().startsWith("已发送一份重置密码的指令"));
		// The reset mail that the stub backend recorded for the address must name the account.
		assertTrue(StubBackend.get().lastMessageTo("carol@example.com").contains("carol"));

		click(login, R.id.txt_forgetPasswdOfLoginOption);
		App.tap(App.popup(R.id.textPhoneOfPopForgetPasswd));
		ActivityForgetPasswdPhone reset = next(login);
		// sendCode leaves the pager on page 1 and returns the digits of the SMS, which are typed
		// back straight away.
		type(reset, R.id.edit_code, sendCode(reset, "13800000002"));
		click(reset, R.id.text_commit_code);
		assertEquals(2, pager(reset).getCurrentItem());
		type(reset, R.id.edit_passwd, "new");
		click(reset, R.id.text_set_passwd);
		assertEquals("密码重置成功", toast());
		assertTrue(reset.isFinishing());
		// After a phone reset the user is logged in as that account, and the new password is not
		// kept in preferences either.
		assertEquals("carol", AVUser.getCurrentUser().getUsername());
		assertFalse(MyApplication.sp.getAll().containsValue("new"));
	}

	@Test
	public void logInWithQQ() {
		TabHostActivity tabs = App.start();
		ActivityLoginOptions login = loginScreen(tabs);
		click(login, R.id.textQQOfLoginOption);
		assertTrue(login.isFinishing());
		assertEquals("QQ用户", AVUser.getCurrentUser().getString("nickname"));
		// The Me tab must show the same nickname that was stored on the user.
		assertEquals("QQ用户", name(App.me(tabs)));
	}

	@Test
	public void logInWithWeibo() {
		TabHostActivity tabs = App.start();
		ActivityLoginOptions login = loginScreen(tabs);
		click(login, R.id.textWeiboOfLoginOption);
		assertEquals("登录成功!", toast());
		assertTrue(login.isFinishing());
		// A Weibo login creates a username with the weibo_ prefix, and the Me tab shows a name
		// built from the account number.
		assertTrue(AVUser.getCurrentUser().getUsername().startsWith("weibo_"));
		assertEquals("微博用户1000000001", name(App.me(tabs)));
	}

	@Test
	public void personalInfo() {
		TabHostActivity tabs = App.start();
		registerByMail(tabs, "dave@example.com");
		ActivityDynamic me = App.me(tabs);
		click(me, R.id.imgPerson);
		ActivityPersonalInfo info = next(me);
		type(info, R.id.editUserNameOfPerson, "dave");
		type(info, R.id.editPasswdOfPerson, "pw2");
		type(info, R.id.editPhoneOfPerson, "13900000009");
		// One save changes the username, password and phone together.
		click(info, R.id.textSaveOfPerson);
		assertEquals("保存 成功!", toast());
		assertEquals("dave", AVUser.getCurrentUser().getUsername());
		assertEquals("13900000009", AVUser.getCurrentUser().getString("phone"));

		click(me, R.id.imgPerson);
		info = next(me);
		// The password field is always empty when the screen opens again, even after a password
		// was saved.
		assertEquals("", ((TextView) info.findViewById(R.id.editPasswdOfPerson)).getText().toString());
		type(info, R.id.editPhoneOfPerson, "13900000010");
		click(info, R.id.textSaveOfPerson);
		assertEquals("13900000010", AVUser.getCurrentUser().getString("phone"));
		// A one-element array, so that the anonymous callback can hand its result out of an
		// effectively final local.
		final AVUser[] again = new AVUser[1];
		AVUser.logInInBackground("dave", "pw2", new LogInCallback<AVUser>() {
			public void done(AVUser user, AVException e) {
				again[0] = user;
			}
		});
		// Runs the main looper so that the login callback has run before its result is read.
		App.idle();
		// Logging in again with the new password, and reading the phone from that fresh user,
		// shows the save reached the backend and not only the cached current user.
		assertEquals("13900000010", again[0].getString("phone"));

		// Logging out finishes the info screen, clears the session, and puts the Me tab back to
		// its logged-out state with notifications switched off.
		assertTrue(App.logOut(tabs).isFinishing());
		assertNull(AVUser.getCurrentUser());
		assertEquals("登录", name(me));
		assertFalse(((CompoundButton) me.findViewById(R.id.switchButtonNotification)).isChecked());
	}

	/**
	 * Creates the account before any screen exists. Sign-up errors are ignored, and App.idle lets
	 * the background calls finish.
	 */
	private static void signUp(String name, String password, String mail, String phone) {
		AVUser user = new AVUser();
		user.setUsername(name);
		user.setPassword(password);
		user.setEmail(mail);
		user.put("phone", phone);
		user.signUpInBackground(new SignUpCallback() {
			public void done(AVException e) {
			}
		});
		AVUser.logOut();
		App.idle();
	}

	/**
	 * Footer tab, then the person image, which opens the login screen for a logged-out user.
	 */
	private static ActivityLoginOptions loginScreen(TabHostActivity tabs) {
		click(tabs, R.id.linearDynamicOfFooter);
		ActivityDynamic me = App.me(tabs);
		click(me, R.id.imgPerson);
		return next(me);
	}

	private static void registerByMail(TabHostActivity tabs, String mail) {
		// App.register returns the mail register screen, which must finish once registration
		// succeeds.
		assertTrue(App.register(loginScreen(tabs), mail).isFinishing());
	}

	/** Step 1 of the phone screens; gives the code of the SMS that arrived, now on step 2. */
	private static String sendCode(Activity screen, String phone) {
		// The phone is typed on page 0, and the get-code click must move the pager to page 1.
		type(screen, R.id.editPhone, phone);
		click(screen, R.id.text_get_code);
		assertEquals(1, pager(screen).getCurrentItem());
		// Strips every non-digit, so "code is 123456" gives "123456". Any other digit in the
		// message would be joined into the code.
		return StubBackend.get().lastMessageTo(phone).replaceAll("\\D", "");
	}

	private static String name(ActivityDynamic me) {
		return ((TextView) me.findViewById(R.id.textName)).getText().toString();
	}

	/**
	 * The phone register and phone reset screens both use the tabpager id, with page 0 for the
	 * phone, 1 for the code and 2 for the new password.
	 */
	private static ViewPager pager(Activity screen) {
		return (ViewPager) screen.findViewById(R.id.tabpager);
	}
}
