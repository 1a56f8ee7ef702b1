/*
 * Wraps one PoiSearch object whose results come back to this instance, which both constructors
 * register as its listener. searchInCity and searchNearby start searches, and onGetPoiResult sorts
 * each answer into success or failure before calling the GetPoiListener. That listener is only set
 * through the two-argument constructor, so the one-argument form reports nothing. Call destroy
 * once the searches are no longer needed.
 */
package com.rj.maputil;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

/**
 * 获取兴趣点的类
 * 
 * 
 */
public class GetPoi implements OnGetPoiSearchResultListener {

	private final String TAG = "GetPoi";
	private GetPoiListener getPoiListener; // 获取Poi接口
	private Context context = null;
	private PoiSearch mPoiSearch = null;

	/**
	 * 获取Poi接口
	 * 
	 * 
	 */
	public interface GetPoiListener {
		public void poiSearchSuccess(PoiResult result);

		public void poiSearchFail();
	}

	public GetPoi(Context context) {
		this.context = context;
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	public GetPoi(Context context, GetPoiListener getPoiListener) {
		this.context = context;
		this.getPoiListener = getPoiListener;
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	/**
	 * 查找 兴趣点
	 * 
	 * @param keyword
	 *            检索关键字
	 * @param city
	 *            检索城市
	 */
	public void searchInCity(String city, String keyword) {
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword));
	}

	/**
	 * 周边检索
	 * 
	 * @param keyword
	 *            检索关键字
	 * @param latLng
	 *            中心点经纬度
	 */
	public void searchNearby(LatLng latLng, String keyword) {
		// The radius is fixed at 1000 metres around the given point; callers cannot change it.
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).radius(1000).location(latLng));
	}

	/**
	 * 兴趣点详细信息查询获取结果
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Detail results are only logged and never reach the GetPoiListener.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Log.e(TAG, "抱歉，未找到结果");
		} else {
			Log.e(TAG, result.getName() + ": " + result.getAddress());
		}
	}

	/**
	 * 搜索兴趣点结果
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// RESULT_NOT_FOUND, null and every other error code count as failure.
		if ((result == null) || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			// 获取不到结果
			if (getPoiListener != null) {
				getPoiListener.poiSearchFail();
			}
			return;
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 获取到结果
			if (getPoiListener != null) {
				getPoiListener.poiSearchSuccess(result);
			}
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			if (getPoiListener != null) {
				getPoiListener.poiSearchFail();
			}
			// 给出指定的城市，但是检索关键字在该城市并不存在
			String strInfo = "";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			Log.e(TAG, "在 " + strInfo + " 找到结果");
			return;
		} else if (getPoiListener != null) {
			getPoiListener.poiSearchFail();
		}
	}

	/**
	 * 释放 PoiSearch 对象
	 */
	public void destroy() {
		mPoiSearch.destroy();
	}

}
