// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address at a position and the places nearby.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng location;
	private final List<PoiInfo> pois;

	ReverseGeoCodeResult(LatLng location, List<PoiInfo> pois) {
		this.location = location;
		this.pois = pois;
		error = pois.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public LatLng getLocation() {
		return location;
	}

	/** The address of the nearest place. */
	public String getAddress() {
		// Null when no place is near, unlike the SDK's reverse geocoding.
		return pois.isEmpty() ? null : pois.get(0).address;
	}

	public List<PoiInfo> getPoiList() {
		return pois;
	}
}
