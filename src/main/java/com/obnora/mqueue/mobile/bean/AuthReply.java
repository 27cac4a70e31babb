/*
 * Holds the open ID, access token and expire time of a sign-in reply; the expire time can be set
 * but has no getter.
 */
package com.obnora.mqueue.mobile.bean;

public class AuthReply {
	private String openID;
	private String accessToken;
	private String expire_time;

	public String getOpenID() {
		return openID;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
}
