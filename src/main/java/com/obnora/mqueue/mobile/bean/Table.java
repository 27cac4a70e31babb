/*
 * Plain record of a table type at a restaurant: an id, a name, a TABLE_TYPE value, the minimum and
 * maximum party size, the number of people waiting and a description.
 */
package com.obnora.mqueue.mobile.bean;

public class Table {
	/**
	 * big is the only constant, so type is either big or null.
	 */
	public enum TABLE_TYPE {
		big
	}

	private String tableID;
	private String tableName;
	private TABLE_TYPE type;
	/**
	 * The numeric fields stay 0 until set.
	 */
	private int max;
	private int min;
	private int peopleWait;
	private String tableDesc;

	public String getTableID() {
		return tableID;
	}

	public void setTableID(String tableID) {
		this.tableID = tableID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public TABLE_TYPE getType() {
		return type;
	}

	public void setType(TABLE_TYPE type) {
		this.type = type;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getPeopleWait() {
		return peopleWait;
	}

	public void setPeopleWait(int peopleWait) {
		this.peopleWait = peopleWait;
	}

	public String getTableDesc() {
		return tableDesc;
	}

	public void setTableDesc(String tableDesc) {
		this.tableDesc = tableDesc;
	}
}
