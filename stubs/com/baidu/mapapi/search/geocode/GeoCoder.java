// Stand-in for the Baidu search SDK's GeoCoder (a server): geocodes over the POI data file (see PoiData)
// and answers the listener on the main looper. Reverse geocoding covers places within 5 km.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;

public class GeoCoder {
	private static final double REVERSE_RADIUS = 5000;
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The position of the first place of the city whose address (or name) holds the given address. */
	public boolean geocode(GeoCodeOption option) {
		LatLng found = null;
		for (PoiInfo p : PoiData.load()) {
			if ((option.city == null || PoiData.sameCity(p.city, option.city)) && PoiData.matches(p, option.address)) {
				found = p.location;
				break;
			}
		}
		final GeoCodeResult result = new GeoCodeResult(found);
		PoiData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		// Always true here; the SDK returns whether the request could be sent.
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location,
				PoiData.near(option.location, REVERSE_RADIUS));
		PoiData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
