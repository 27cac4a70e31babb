// Stand-in for the AVOSCloud SDK: SaveCallback, called on the main thread with null or the error.
package com.avos.avoscloud;

public abstract class SaveCallback {
	public abstract void done(AVException e);
}
