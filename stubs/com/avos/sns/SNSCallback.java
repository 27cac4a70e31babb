/*
 * Stand-in for the AVOS Cloud SNS SDK: the callback of SNS.loginWithCallback.
 */
package com.avos.sns;

public abstract class SNSCallback {

	public abstract void done(SNSBase object, SNSException e);
}
