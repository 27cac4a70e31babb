/*
 * Callback that receives one success flag when a load ends.
 */
package com.obnora.mqueue.mobile.bean;

public interface ILocationCallBack {
	void loadEnd(boolean success);
}
