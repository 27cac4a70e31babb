/*
 * Plain restaurant record filled through setters: identifiers, display fields, open and star
 * flags, coordinates, and lists of tables and image descriptions. Adapter4Rest reads the name,
 * address, icon, open flag and coordinates. The category can be set but has no getter.
 */
package com.obnora.mqueue.mobile.bean;

import java.util.List;

public class Restaurant {
	/**
	 * _id and restid are two separate identifier strings, and nothing here links one to the other.
	 */
	private String _id;
	private String restid;
	private String name;
	private String category;
	/**
	 * Passed unchanged to ImageCacheUtil.loadImageList as the image source for the list row.
	 */
	private String icon;
	private boolean open;
	private boolean star;
	private String address;
	private String addressdetail;
	/**
	 * Coordinates are strings; Adapter4Rest parses them with Double.parseDouble and shows no
	 * distance when either one fails to parse.
	 */
	private String latitude;
	private String longitude;
	private String phoneNumber;
	private String description;
	/**
	 * Both lists are stored by reference as given and stay null until set.
	 */
	private List<Table> mtables;
	private List<String> imgDesList;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getRestid() {
		return restid;
	}

	public void setRestid(String restid) {
		this.restid = restid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressdetail() {
		return addressdetail;
	}

	public void setAddressdetail(String addressdetail) {
		this.addressdetail = addressdetail;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Table> getMtables() {
		return mtables;
	}

	public void setMtables(List<Table> mtables) {
		this.mtables = mtables;
	}

	public List<String> getImgDesList() {
		return imgDesList;
	}

	public void setImgDesList(List<String> imgDesList) {
		this.imgDesList = imgDesList;
	}
}
