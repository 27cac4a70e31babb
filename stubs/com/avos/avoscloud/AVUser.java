// Stand-in for the AVOSCloud SDK: AVUser, a copy of a user kept by StubBackend; sign-up, log-in, save and
// password reset are checked and stored there.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVUser {
	final HashMap<String, Object> data = new HashMap<String, Object>();
	private String password;

	public AVUser() {
	}

	AVUser(Map<String, Object> fields) {
		data.putAll(fields);
	}

	/** The logged-in user as the backend has it now, or null. */
	public static AVUser getCurrentUser() {
		StubBackend b = StubBackend.get();
		return b.currentUserId == null ? null : new AVUser(b.users.get(b.currentUserId));
	}

	public void setUsername(String username) {
		data.put("username", username);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		data.put("email", email);
	}

	/** "password" acts like setPassword; every other key is a field saved with the user. */
	public void put(String key, Object value) {
		if ("password".equals(key)) {
			password = value == null ? null : value.toString();
		} else {
			data.put(key, value);
		}
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object v = data.get(key);
		return v == null ? null : v.toString();
	}

	public String getUsername() {
		return getString("username");
	}

	public String getEmail() {
		return getString("email");
	}

	public String getObjectId() {
		return getString("objectId");
	}

	/**
	 * Empty, so a save never fetches fields back, unlike the SDK with this set true.
	 */
	public void setFetchWhenSave(boolean fetch) {
	}

	/** Stores the changed fields (and password) at once. */
	public void save() throws AVException {
		StubBackend.get().saveUser(data, password);
		password = null;
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	/**
	 * Saves at once on the calling thread and only posts the callback, where the SDK saves on a
	 * background thread.
	 */
	public void saveInBackground(final SaveCallback callback) {
		AVException error = null;
		try {
			save();
		} catch (AVException e) {
			error = e;
		}
		final AVException err = error;
		if (callback != null) {
			StubBackend.post(() -> callback.done(err));
		}
	}

	/** Creates the user (unique username and email) and makes it the current user. */
	public void signUpInBackground(final SignUpCallback callback) {
		AVException error = null;
		try {
			StubBackend b = StubBackend.get();
			b.currentUserId = b.signUp(data, password);
		} catch (AVException e) {
			error = e;
		}
		final AVException err = error;
		StubBackend.post(() -> callback.done(err));
	}

	public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
		AVUser user = null;
		AVException error = null;
		try {
			StubBackend b = StubBackend.get();
			b.currentUserId = b.logIn(username, password);
			user = getCurrentUser();
		} catch (AVException e) {
			error = e;
		}
		final AVUser u = user;
		final AVException err = error;
		StubBackend.post(() -> callback.done(u, err));
	}

	public static void logOut() {
		StubBackend.get().currentUserId = null;
	}

	/** Puts a reset mail into the backend's outbox, or fails when no user has that email. */
	public static void requestPasswordResetInBackground(String email, final RequestPasswordResetCallback callback) {
		AVException error = null;
		try {
			StubBackend.get().requestPasswordReset(email);
		} catch (AVException e) {
			error = e;
		}
		final AVException err = error;
		StubBackend.post(() -> callback.done(err));
	}

	/** Finds or creates the user linked to that platform's uid and makes it the current user. */
	public static <T extends AVUser> void loginWithAuthData(Class<T> clazz, AVThirdPartyUserAuth auth, final LogInCallback<T> callback) {
		// The token and expiry are ignored, where the SDK sends them to the server to check.
		StubBackend b = StubBackend.get();
		b.currentUserId = b.authLogin(auth.platform, auth.userId);
		final T user = clazz.cast(getCurrentUser());
		StubBackend.post(() -> callback.done(user, null));
	}

	public static class AVThirdPartyUserAuth {
		String accessToken, expiresAt, platform, userId;

		public AVThirdPartyUserAuth(String accessToken, String expiresAt, String platform) {
			this.accessToken = accessToken;
			this.expiresAt = expiresAt;
			this.platform = platform;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
