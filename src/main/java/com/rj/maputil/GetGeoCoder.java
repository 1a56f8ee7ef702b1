/*
 * Wraps one GeoCoder search object that reports its answers back to this same instance, because
 * the constructor registers it as the result listener. Forward lookups through getGeocode end in
 * onGetGeoCodeResult, which only logs the coordinates. Reverse lookups through getReverseGeocode
 * end in onGetReverseGeoCodeResult, which hands the outcome to the GeoCoderListener. Set that
 * listener before starting a reverse lookup, or its answer is dropped.
 */
package com.rj.maputil;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 获取地址、坐标的类
 * 
 * 
 */
public class GetGeoCoder implements OnGetGeoCoderResultListener {

	private final String TAG = "GetGeoCoder";
	private Context context = null;
	GeoCoder mSearch = null;
	private GeoCoderListener geoCoderListener;

	public GetGeoCoder(Context context) {
		this.context = context;
		mSearch = GeoCoder.newInstance();
		// Registering this object here is what routes both kinds of search result into the two
		// callback methods below.
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	public void setGeoCoderListener(GeoCoderListener listener) {
		this.geoCoderListener = listener;
	}

	/**
	 * 正向地理编码：由地址得到经纬度
	 * 
	 * @param city
	 *            地址所属城市
	 * @param address
	 *            具体地址
	 * 
	 *            在{@link #onGetGeoCodeResult}实现结果获取
	 * 
	 *            具体地址格式：哈尔滨工业大学(科技园)，所属城市：“哈尔滨” 哪里买宾馆，所属城市：“乌鲁木齐” 哈尔滨火车站，所属城市：“哈尔滨”
	 *            网安科技大厦，所属城市：“杭州”
	 */
	public void getGeocode(String city, String address) {
		mSearch.geocode(new GeoCodeOption().city(city).address(address));
	}

	/**
	 * 逆向地理编码：由经纬度得到地址
	 * 
	 * @param location
	 *            地址经纬度
	 * 
	 *            在{@link #onGetReverseGeoCodeResult}实现结果获取
	 * 
	 *            或实现{@link GeoCoderListener}接口实现回调
	 * 
	 */
	public void getReverseGeocode(LatLng location) {
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(location));
	}

	/**
	 * 正向地址编码结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result and every error code end here alike, with no log and no callback, so a
		// caller of getGeocode learns nothing on failure.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 获取不到结果
			return;
		} else {
			// 获取到结果
			Double latitude = result.getLocation().latitude;
			Double longitude = result.getLocation().longitude;
			Log.e(TAG, "latitude = " + latitude + "  longitude = " + longitude);
		}
	}

	/**
	 * 反地址编码结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Any error code, not just a missing result, counts as failure. When a listener is set,
		// exactly one of its two methods runs per result.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 获取不到结果
			if (geoCoderListener != null) {
				geoCoderListener.reverseGeoCoderFail();
			}

		} else {
			if (geoCoderListener != null) {
				geoCoderListener.reverseGeoCoderSuccess(result);
			}

		}
	}

	// 逆向地理编码结果回调接口
	public interface GeoCoderListener {
		public void reverseGeoCoderSuccess(ReverseGeoCodeResult result);

		public void reverseGeoCoderFail();

	}
}
