/*
 * Stand-in for the Tencent QQ SDK: the error of a QQ request (the stand-in never fails).
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
