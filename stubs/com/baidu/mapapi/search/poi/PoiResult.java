// Stand-in for the Baidu search SDK's PoiResult: the places found, or the cities where the keyword was found instead.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> pois;
	private final List<CityInfo> suggestCities;

	PoiResult(List<PoiInfo> pois, List<CityInfo> suggestCities) {
		this.pois = pois;
		this.suggestCities = suggestCities;
		error = !pois.isEmpty() ? ERRORNO.NO_ERROR
				: !suggestCities.isEmpty() ? ERRORNO.AMBIGUOUS_KEYWORD : ERRORNO.RESULT_NOT_FOUND;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCities;
	}
}
