// Stand-in for the AVOSCloud SDK: FunctionCallback, called on the main thread with a cloud function's answer or its error.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
	public abstract void done(T result, AVException e);
}
