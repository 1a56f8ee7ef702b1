/*
 * Runs the location client and publishes each fix inside the app as a local broadcast. A
 * constructor creates the client, registers a MyLocationListener and applies the options, but
 * nothing happens until startLocation is called. Each fix is flattened into a string map, which
 * the listener puts into an Intent with action "com.rj.traffic.Location" under the extra
 * "Location". In locate-once mode the listener then calls stopLocation, so only the first fix
 * after a start is published.
 */
package com.rj.maputil;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;

/**
 * 获取定位信息的类
 * 
 * 
 */
public class GetLocation {

	private final String TAG = "GetLocation";
	private Context context = null;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;

	private String tempcoor = "bd09ll";
	private HashMap<String, String> locationHM = null;

	public GetLocation(Context context) {
		super();
		this.context = context;
		mLocationClient = new LocationClient(this.context); // 声明LocationClient类
		// The one-argument constructor always uses locate-once mode; use the two-argument form to
		// keep receiving fixes.
		mMyLocationListener = new MyLocationListener(true); // 定位一次
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		initLocation();
		locationHM = new HashMap<String, String>();
	}

	/**
	 * 
	 * @param context
	 * @param isLocateOnce
	 *            是否为定位一次
	 */
	public GetLocation(Context context, boolean isLocateOnce) {
		super();
		this.context = context;
		mLocationClient = new LocationClient(this.context); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener(isLocateOnce); // isLocateOnce：定位一次
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		initLocation();
		locationHM = new HashMap<String, String>();
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		mLocationClient.start();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		mLocationClient.stop();
	}

	// /////////////////////////////////////////内部方法//////////////////////////////////////
	/**
	 * 初始化定位客户端
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		// The client is asked to repeat every 1000 ms, so without locate-once a broadcast goes out
		// about once a second until stopLocation is called.
		int span = 1000;
		option.setScanSpan(span);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 监听定位信息
	 * 
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		private boolean locateOnce = true;

		/**
		 * 构造方法
		 * 
		 * @param isLocateOnce
		 *            是否为定位一次
		 */
		public MyLocationListener(boolean isLocateOnce) {
			super();
			this.locateOnce = isLocateOnce;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The same map instance is reused but cleared first, so no Speed or Addr from an
			// earlier fix stays in it when a later fix lacks them.
			locationHM.clear();
			locationHM.put("Time", location.getTime()); // 获取定位时间
			// The loc type is stored as its numeric string, so receivers compare it as text. It
			// also decides which extra keys below appear.
			locationHM.put("ErrorCode", String.valueOf(location.getLocType())); // 获取错误标识码
			locationHM.put("Latitude", String.valueOf(location.getLatitude())); // 获取维度信息
			// Receivers must read the longitude under the key "Lontitude", spelled exactly as
			// here.
			locationHM.put("Lontitude", String.valueOf(location.getLongitude())); // 获取经度信息
			locationHM.put("Radius", String.valueOf(location.getRadius())); // 获取定位精准度
			// 以上是基本信息，是GPS定位和网络定位都会有的信息
			if (location.getLocType() == BDLocation.TypeGpsLocation) { // GPS定位
				locationHM.put("Speed", String.valueOf(location.getSpeed())); // 单位：公里每小时
				locationHM.put("Satellite", String.valueOf(location.getSatelliteNumber())); // 获取卫星数
				locationHM.put("Addr", location.getAddrStr()); // 获取地址信息
				locationHM.put("Province", location.getProvince()); // 省名称
				locationHM.put("City", location.getCity()); // 市名称
				locationHM.put("District", location.getDistrict()); // 区名称
				locationHM.put("Street", location.getStreet()); // 街道名  
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) { // 网络定位结果
				locationHM.put("Addr", location.getAddrStr()); // 获取地址信息
				locationHM.put("Province", location.getProvince()); // 省名称
				locationHM.put("City", location.getCity()); // 市名称
				locationHM.put("District", location.getDistrict()); // 区名称
				locationHM.put("Street", location.getStreet()); // 街道名
			}
			Log.e(TAG, "locationHM = " + String.valueOf(locationHM));
			// 通知自己的UI
			String broadcastName = "com.rj.traffic.Location";
			Intent locationIntent = new Intent(broadcastName);
			locationIntent.putExtra("Location", locationHM);
			// The outer object's context is used, so the broadcast goes only to receivers
			// registered with LocalBroadcastManager in this process.
			LocalBroadcastManager.getInstance(GetLocation.this.context).sendBroadcast(locationIntent);
			Log.v(TAG,  "【发送广播】" + broadcastName);

			// Stopping from inside the callback ends the 1000 ms repeat after one fix;
			// startLocation must be called again to get another.
			if (locateOnce) {
				// 停止定位
				stopLocation();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

}
