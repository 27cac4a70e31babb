// Stand-in for the AVOSCloud SDK: the error a call ends with, a code and a message the user can act on.
package com.avos.avoscloud;

public class AVException extends Exception {
	private final int code;

	public AVException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
