/*
 * Plain record of one queue number, filled through setters and read by the queue and history
 * adapters. The called flag marks a called number, and in Adapter4Dynamic valid separates a
 * waiting number from a cancelled one. The phone number, source and type can be set but have no
 * getters.
 */
package com.obnora.mqueue.mobile.bean;

public class Order {
	private String orderID;
	/**
	 * Kept as a string; the adapters append 号 to it.
	 */
	private String orderNumber;
	private boolean called;
	private String createTime;
	private String phoneNumber;
	private String sourceFrom;
	/**
	 * The party size is kept as a string and shown with 人 appended.
	 */
	private String people;
	private String type;
	private boolean valid;
	private String restName;
	private String tableName;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public boolean isCalled() {
		return called;
	}

	public void setCalled(boolean called) {
		this.called = called;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setSourceFrom(String sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getRestName() {
		return restName;
	}

	public void setRestName(String restName) {
		this.restName = restName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
