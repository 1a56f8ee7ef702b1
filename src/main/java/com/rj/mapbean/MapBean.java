/*
 * Serializable holder of a chosen location, so it can be put into an Intent or a Bundle. Its
 * fields are set and read without checks.
 */
package com.rj.mapbean;

import java.io.Serializable;

/**
 * The location to send: coordinates, address and the path of the map snapshot.
 */
public class MapBean implements Serializable {
	/**
	 * Both coordinates are 0.0 until set, which is itself a valid position, so an unset location
	 * can't be told apart by its numbers alone.
	 */
	private double latitude;
	private double longitude;
	private String address;
	// 地图截图文件路径
	private String filePath;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
