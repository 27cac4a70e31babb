/*
 * Stand-in for the Tencent QQ SDK: the token of a signed-in QQ session.
 */
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;

	public QQToken(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}
}
