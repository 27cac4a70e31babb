// Stand-in for the AVOSCloud SDK: RequestPasswordResetCallback, called on the main thread with null or the error.
package com.avos.avoscloud;

public abstract class RequestPasswordResetCallback {
	public abstract void done(AVException e);
}
