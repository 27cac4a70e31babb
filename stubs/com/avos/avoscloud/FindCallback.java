// Stand-in for the AVOSCloud SDK: FindCallback, called on the main thread with the objects a query found or the error.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T> {
	public abstract void done(List<T> results, AVException e);
}
