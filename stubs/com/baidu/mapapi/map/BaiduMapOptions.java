// Stand-in for the Baidu map SDK's BaiduMapOptions: the status a new MapView opens with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus status = new MapStatus.Builder().build();

	public BaiduMapOptions mapStatus(MapStatus status) {
		this.status = status;
		return this;
	}
}
