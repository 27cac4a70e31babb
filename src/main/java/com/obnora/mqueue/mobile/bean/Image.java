/*
 * Plain record of an image's url, local path and res_id string, each read and written only through
 * its getter and setter.
 */
package com.obnora.mqueue.mobile.bean;

public class Image {
	private String url;
	private String localPath;
	private String res_id;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRes_id() {
		return res_id;
	}

	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}
}
