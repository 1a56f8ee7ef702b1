/*
 * Wraps a map view in a FrameLayout that shows points of interest as markers and also shows the
 * device's own position. Construction inflates the popup and the layout, then builds the map
 * centred on a fixed point. The host must forward its lifecycle calls here: onStart registers the
 * location receiver, onStop removes it, and onDestroy stops location and the map. Location fixes
 * arrive as local broadcasts and update locateLL, which the location button uses to re-centre.
 * Each marker carries an index into poiList, which the click listener reads to fill and show the
 * popup.
 */
package com.rj.mapwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.rj.map.R;
import com.rj.mapbean.PoiBean;
import com.rj.maputil.GetLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PoiMapView extends FrameLayout {

	private final String TAG = "PoiMapView";

	private GetLocation getLocation; // 定位类
	private Context context = null;

	private RelativeLayout rllMapView;
	private MapView mapView;
	private UiSettings mUiSettings;

	private RelativeLayout locationBtn;
	private LinearLayout locationImg;

	/**
	 * Cleared by the first fix, so only that fix moves the camera on its own.
	 */
	private boolean isFirstLoc = true; // 首次定位
	/**
	 * Set on the first release of the location button; after that, each release re-centres the map
	 * instead of starting location again.
	 */
	private boolean isLocStarted = false; // 定位流程是否已经启动
	private BaiduMap mBaiduMap = null;
	/**
	 * Null until a fix arrives; until then a release after location has started does nothing.
	 */
	private LatLng locateLL; // 当前定位到的位置
	private LatLng centerLL; // 加载此页面时的中心点

	private MyLocationConfiguration.LocationMode mCurrentMode = null;

	private View popView; // 弹出框
	private TextView content;
	private TextView title;

	// 接收定位信息广播消息
	private MessageReceiver receiver = null;
	private LocalBroadcastManager lbmanager = null;

	/**
	 * Holds every POI currently shown; a marker's stored index points into this list, so the list
	 * must be cleared together with the map's overlays, as clearPoi does.
	 */
	private List<PoiBean> poiList = new ArrayList<PoiBean>();

	public PoiMapView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PoiMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PoiMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Order matters here: centerLL must be set before initMapView builds the map around it, and
	 * initView must run first so the container and button that initMapView uses exist. The popup
	 * is inflated with no parent so the info window can host it.
	 */
	private void init() {
		// 获取泡泡布局
		popView = LayoutInflater.from(context).inflate(R.layout.poipopup, null);
		title = (TextView) popView.findViewById(R.id.txv_title);
		content = (TextView) popView.findViewById(R.id.txv_content);

		lbmanager = LocalBroadcastManager.getInstance(context);

		centerLL = new LatLng(36.650000, 117.000000); // 设置加载此页面时的中心点

		initLocation(); // 初始化定位
		initView(); // 初始化页面
		initMapView(); // 初始化地图
	}

	private void initView() {
		// Inflates into this view, so the finds below search its own children.
		LayoutInflater.from(context).inflate(R.layout.poimapview, this);

		locationImg = (LinearLayout) findViewById(R.id.location_img);
		locationBtn = (RelativeLayout) findViewById(R.id.location_rl);
		rllMapView = (RelativeLayout) findViewById(R.id.rll_mapview);
	}

	private void initMapView() {
		// The map is created in code with its start target and added to the container so that it
		// fills it.
		mapView = new MapView(context, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(centerLL)
				.build()));
		mBaiduMap = mapView.getMap();
		rllMapView.addView(mapView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 隐藏缩放控件和比例尺
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);

		// 地图点击事件处理
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// 隐藏弹出框
				mBaiduMap.hideInfoWindow();
			}
		});

		// 定位图层初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// The zoom range 3 to 19 is set before zooming to 10, which lies inside that range.
		mBaiduMap.setMaxAndMinZoomLevel(19, 3);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 地图显示比例
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(10.0f);
		mBaiduMap.setMapStatus(mapStatusUpdate);
		// 定位图层显示方式
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
		mBaiduMap.setBuildingsEnabled(true); // 3D地图

		// 获取UiSettings类对象，UiSettings类用来设置地图自定义层上地图控件和地图手势交互等属性
		mUiSettings = mBaiduMap.getUiSettings();
		// 地图UI控制
		mUiSettings.setOverlookingGesturesEnabled(true); // 3D地图
		mUiSettings.setCompassEnabled(true); // 指南针
		mUiSettings.setRotateGesturesEnabled(true); // 旋转
		mUiSettings.setScrollGesturesEnabled(true); // 拖动
		mUiSettings.setZoomGesturesEnabled(true); // 缩放

		// 定位监听事件
		locationBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MapStatusUpdate u;
				// Press and release swap the button background, and returning true claims the
				// whole gesture. A cancelled gesture is handled the same way as a release.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						locationBtn.setBackgroundResource(R.drawable.vs);
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						// 启动定位
						if (!isLocStarted) {
							getLocation.startLocation();
							isLocStarted = true;
						} else {
							// 设置中心点为定位到的位置
							if (locateLL != null) {
								u = MapStatusUpdateFactory.newLatLng(locateLL);
								mBaiduMap.animateMapStatus(u);
							}
						}
						locationBtn.setBackgroundResource(R.drawable.vr);
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// 设置加载此页面时的中心点
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerLL);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 实例化定位类
		getLocation = new GetLocation(context, false);
	}

	/**
	 * 注册定位广播接收方
	 */
	private void initBroadcast() {
		// The receiver is non-null exactly while it is registered: it is created only when null,
		// and onStop nulls it, so repeated onStart calls don't register it twice.
		if (receiver == null) {
			receiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.rj.traffic.Location");
			lbmanager.registerReceiver(receiver, filter);
		}
	}

	/**
	 * The host must pair this call with onStop.
	 */
	public void onStart() {
		initBroadcast();
	}

	public void onPause() {
		// 该方法可以暂停地图
		if (mapView != null) {
			mapView.onPause();
		}
	}

	public void onResume() {
		// 该方法可以继续地图
		if (mapView != null) {
			mapView.onResume();
		}
	}

	/**
	 * Nulling receiver lets the next onStart register a fresh one.
	 */
	public void onStop() {
		if (receiver != null) {
			lbmanager.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Stops location updates first, then the location layer, then the map itself.
	 */
	public void onDestroy() {
		// 关闭定位
		if (getLocation != null) {
			getLocation.stopLocation();
		}
		// 取消定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		// 该方法可以销毁地图
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	/**
	 * Hides the popup, removes every overlay and empties poiList, so marker indices start again
	 * from 0.
	 */
	public void clearPoi() {
		mBaiduMap.hideInfoWindow();
		mBaiduMap.clear();
		poiList.clear();
	}

	/**
	 * Replaces all current markers with those in list.
	 */
	public void setPoiView(List<PoiBean> list) {
		clearPoi();
		addPoiView(list);
	}

	/**
	 * 添加poi点
	 * 
	 * @param list
	 */
	public void addPoiView(List<PoiBean> list) {
		// One icon is shared by every marker added in this call.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
		// 新加入的点在poiList中的起始下标
		int offset = poiList.size();
		poiList.addAll(list);

		for (int i = 0; i < list.size(); i++) {
			PoiBean poi = list.get(i);

			// 创建覆盖物对象
			Bundle data = new Bundle();
			// Stores the POI's position in poiList; with 3 POIs already shown, adding 2 gives them
			// indices 3 and 4.
			data.putInt("poimsgindex", offset + i);
			LatLng pt = new LatLng(poi.getLat(), poi.getLng());
			OverlayOptions option = new MarkerOptions().position(pt).icon(bitmap).zIndex(9).draggable(false)
					.extraInfo(data);
			// 将覆盖物添加到地图中
			mBaiduMap.addOverlay(option);
		}
		// 设置地图覆盖物点击事件监听者
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// Each call to addPoiView replaces this listener. It reads poiList at click time, so
			// it also sees POIs added by later calls.
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 隐藏弹出框
				mBaiduMap.hideInfoWindow();

				// A marker whose extra info lacks the index falls back to POI 0.
				PoiBean poi = poiList.get(marker.getExtraInfo().getInt("poimsgindex", 0));
				LatLng pt = new LatLng(poi.getLat(), poi.getLng());

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);
				mBaiduMap.animateMapStatus(u);

				// 给弹出框设置文本内容
				title.setText(poi.getName());
				// Address and phone always appear; the opening-time line appears only when that
				// field is non-empty.
				String contentText = poi.getAddress() + "\n电话：" + poi.getPhoneNum();
				if (!TextUtils.isEmpty(poi.getOpenTime())) {
					contentText += "\n开放时间：" + poi.getOpenTime();
				}
				content.setText(contentText);
				// 创建弹出框
				final InfoWindow mInfoWindow = new InfoWindow(popView, pt, -92);
				// The popup is shown after a 300 ms delay rather than at once.
				mapView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				}, 300);
				return false;
			}
		});
	}

	/**
	 * 广播接收方,接收定位信息
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is handled, and the extras must hold a serializable map under the
			// key Location.
			if ("com.rj.traffic.Location".equals(action)) {
				HashMap<String, String> locationHM = (HashMap<String, String>) intent.getExtras().getSerializable(
						"Location");
				mapReadLocation(locationHM);
			}
		}
	}

	/**
	 * 地图显示定位到的位置
	 * 
	 * @param locationHM
	 */
	private void mapReadLocation(HashMap<String, String> locationHM) {
		// A null or empty map is ignored; otherwise the Radius, Latitude and Lontitude keys must
		// each hold a numeric string.
		if (locationHM == null || locationHM.size() == 0) {
			return;
		}

		Float radius = Float.valueOf(locationHM.get("Radius")); // 精度
		Double latitude = Double.valueOf(locationHM.get("Latitude")); // 纬度
		Double lontitude = Double.valueOf(locationHM.get("Lontitude")); // 经度
		Log.e(TAG, "定位latitude = " + latitude + "  lontitude = " + lontitude + "  radius = " + radius);

		// 设置定位数据
		MyLocationData locData = new MyLocationData.Builder().accuracy(radius) // 定位精度
				.direction(100).latitude(latitude).longitude(lontitude).build();
		mBaiduMap.setMyLocationData(locData);
		LatLng ll;
		// Switches the button icon once any fix arrives.
		locationImg.setBackgroundResource(R.drawable.xk);
		// 第一次定位时，将地图位置移动到当前位置
		if (isFirstLoc) {
			ll = new LatLng(latitude, lontitude);
			locateLL = ll;
			isFirstLoc = false;
			// 设置中心点为定位到的位置
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		} else {
			locateLL = new LatLng(latitude, lontitude);
		}
	}
}
