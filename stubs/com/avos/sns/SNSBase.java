/*
 * Stand-in for the AVOS Cloud SNS SDK: the authorization of a signed-in SNS account.
 */
package com.avos.sns;

public class SNSBase {
	public String accessToken;
	public String expiresAt;
	public String userId;
	public String appKey;
}
