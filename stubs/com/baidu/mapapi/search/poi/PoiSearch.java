// Stand-in for the Baidu search SDK's PoiSearch (a server): searches the POI data file (see PoiData) and
// answers the listener on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Places of the city whose name or address holds the keyword; else the other cities that have such places. */
	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		List<CityInfo> cities = new ArrayList<CityInfo>();
		List<String> cityNames = new ArrayList<String>();
		for (PoiInfo p : PoiData.load()) {
			if (!PoiData.matches(p, option.keyword)) {
				continue;
			}
			if (PoiData.sameCity(p.city, option.city)) {
				found.add(p);
			} else if (!cityNames.contains(p.city)) {
				cityNames.add(p.city);
				CityInfo c = new CityInfo();
				c.city = p.city;
				cities.add(c);
			}
		}
		// Every match comes in one result; the SDK hands results back a page at a time.
		return reply(new PoiResult(found, found.isEmpty() ? cities : new ArrayList<CityInfo>()));
	}

	/** Places within the radius whose name or address holds the keyword, nearest first. */
	public boolean searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : PoiData.near(option.location, option.radius)) {
			if (PoiData.matches(p, option.keyword)) {
				found.add(p);
			}
		}
		return reply(new PoiResult(found, new ArrayList<CityInfo>()));
	}

	private boolean reply(final PoiResult result) {
		PoiData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
