// Stand-in for the AVOSCloud SDK: LogInCallback, called on the main thread with the logged-in user or the error.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
	public abstract void done(T user, AVException e);
}
