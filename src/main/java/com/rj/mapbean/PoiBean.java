/*
 * Plain holder of one service point's name, coordinates, phone, address and opening hours, with
 * getters and setters only.
 */
package com.rj.mapbean;

/**
 * One service point shown on the POI map.
 */
public class PoiBean {
	private String name;
	/**
	 * lat and lng are 0.0 until set, so an unfilled point reads as coordinates 0,0.
	 */
	private double lat;
	private double lng;
	private String phoneNum;
	private String address;
	// 办公时间
	private String openTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

}
