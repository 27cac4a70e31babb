/*
 * Plain city record with an id, a display name and the category string that Adapter4CityList uses
 * to group rows under headers.
 */
package com.obnora.mqueue.mobile.bean;

public class City {
	private String id;
	private String city;
	private String category;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
