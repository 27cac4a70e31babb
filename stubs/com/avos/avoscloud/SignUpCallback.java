// Stand-in for the AVOSCloud SDK: SignUpCallback, called on the main thread with null or the error.
package com.avos.avoscloud;

public abstract class SignUpCallback {
	public abstract void done(AVException e);
}
