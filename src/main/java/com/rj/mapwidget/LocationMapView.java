/*
 * Builds a location screen as a LinearLayout around a Baidu MapView, in either a read mode that
 * shows a received position or a send mode that lets the user pick a place and export it as a map
 * image. Location fixes arrive as local broadcasts, are handed to a Handler on the view's thread,
 * and are drawn by mapReadLocation or mapSendLocation depending on the load type. In send mode,
 * finished camera moves trigger reverse geocoding that fills LocationListView, while list taps and
 * search picks move the camera; each of these paths updates the shared mapBean with coordinates
 * and address. The host must forward onStart, onResume, onPause, onStop and onDestroy. snapshot
 * then writes a compressed JPEG and returns mapBean through OnSendMapViewListener.
 */
package com.rj.mapwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.rj.map.R;
import com.rj.mapbean.LocationBean;
import com.rj.mapbean.MapBean;
import com.rj.mapconfig.MapConfig;
import com.rj.maputil.GetGeoCoder;
import com.rj.maputil.GetLocation;
import com.rj.maputil.GetPoi;
import com.rj.maputil.ImageCompressTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends LinearLayout only as a host: the inflated mapview layout is added as its single child,
 * and the MapView is created in code and placed inside bmapView_ll.
 */
public class LocationMapView extends LinearLayout {

    private final String TAG = "LocationMapView";
    private Context context = null;                                                     //上下文
    private LayoutInflater mInflater = null;                                            //LayoutInflater对象
    private FrameLayout framLayout = null;                                              //主Layout
    private FrameLayout mapFL = null;                                                   //地图主布局
    private File mapFile = null;                                                        //截图文件
    private LocationListView locationListView = null;                                   //发送地址List
    /**
     * When false, the next finished camera move skips clearing and re-geocoding the list and
     * resets this back to true. List taps and search picks set it false so that their own camera
     * move keeps the list they just produced.
     */
    private boolean isRefreshList = true;                                               //是否刷新List
    private TextView locationTitle = null;                                              //标题TextView
    private RelativeLayout locationBtn = null;                                          //返回到当前位置按钮
    private LinearLayout bottomLL = null;                                                     //地图底部导航
    private Button locationSend = null;                                                 //发送位置的按钮
    private TextView txvBack = null;                                                    //返回按钮
    private LinearLayout locationImg = null;                                            //定位到当前位置的按钮
    private ImageView locationCenterImg = null;                                         //定位到地图中心的图标
    private TextView location_search = null;                                            //搜索按钮
    private LinearLayout mMapView_ll = null;                                            //mMapView父布局
    private MapView mMapView = null;                                                    //百度地图MapView
    private BaiduMap mBaiduMap = null;                                                  //百度地图
    private MyLocationConfiguration.LocationMode mCurrentMode = null;                   //定位方式
    private BitmapDescriptor mCurrentMarker;                                            //mapview中自带的定位icon（好像不能改变其大小）
    private GetLocation getLocation = null;                                             //百度定位
    private GetGeoCoder getGeoCoder;                                                    //百度反地理编码搜索
    private GetPoi getPoi;                                                              //百度POI周边搜索
    /**
     * Default city handed to the search view until a broadcast fix supplies a "City" value through
     * the handler.
     */
    private String curCity = "福州市";                                                   //当前城市
    private LocationSearchView addressSearchView;                                       //搜索界面
    /**
     * Stays true until the first fix is handled. In send mode it decides whether marker A is
     * created or moved, and it keeps location() from placing marker B before that first fix.
     */
    private boolean isFirstLoc = true;                                                  //是否第一次定位
    /**
     * Single result object shared by every selection path and by snapshot; whichever of reverse
     * geocoding, POI search, list tap, search pick or a new fix ran last decides the coordinates
     * and address that are sent.
     */
    private MapBean mapBean = new MapBean();
    private LocalBroadcastManager lbmanager = null;
    private MessageReceiver receiver;
    /**
     * Marker icons are loaded when the view is constructed: A marks the device's own fix, B a
     * place chosen from the list or search, and C the start position and the snapshot centre.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.xm);         //用户首次发送自己当前位置的Marker
    BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.xg);         //地图Marker
    BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.ac88);       //截图Marker
    private Marker mMarkerA;                                                            //用户首次发送自己当前位置的DrawableMarker
    private Marker mMarkerB;                                                            //地图DrawableMarker
    private Marker mMarkerC;                                                            //截图DrawableMarker
    private UiSettings mUiSettings;                                                     //Map控制控件
    /**
     * Chosen once in the constructor; it decides which init path runs and which draw method
     * handles each fix.
     */
    private LoadType curLoadType = LoadType.Send;                                       //当前加载类型
    /**
     * Optional start position; when non-null the map opens there at zoom 17 with marker C drawn on
     * it.
     */
    private LatLng centerLL = null;                                                     //地图初始中心位置
    private boolean isAnimation = false;

    /**
     * The init calls depend on this order: getLocation must exist before the touch and send setup
     * use it, initView must inflate the containers before initMapView adds the MapView, and
     * initMapView must create mBaiduMap before initSendView registers its status listener on it.
     */
    public LocationMapView(Context context, LoadType loadType, LatLng centerLL) {
        super(context);
        lbmanager = LocalBroadcastManager.getInstance(context);
        this.context = context;
        this.curLoadType = loadType;
        this.centerLL = centerLL;
        initLocation();
        initView();
        initMapView();
        initView(curLoadType);
    }

    /**
     * Registers at most one receiver for the location action. The null check lets onStart be
     * called repeatedly, and onStop clears the field so the next onStart registers again.
     */
    private void initBroadcast() {
        if (receiver == null) {
            receiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.rj.traffic.Location");
            lbmanager.registerReceiver(receiver, filter);
        }
    }

    private void initLocation() {
        getLocation = new GetLocation(context);
    }

    /**
     * Builds the reverse geocoder used after each finished camera move; only initSendView calls
     * this, so read mode never has one.
     */
    private void initGeoCoder() {
        getGeoCoder = new GetGeoCoder(context);
        getGeoCoder.setGeoCoderListener(new GetGeoCoder.GeoCoderListener() {
            @Override
            public void reverseGeoCoderSuccess(ReverseGeoCodeResult result) {
                // A null result or one without a POI list is ignored, leaving the list as the
                // status-change listener cleared it.
                if (result != null && result.getPoiList() != null) {
                    //定位对象
                    LocationBean locationBean = new LocationBean();
                    locationBean.setLatLng(result.getLocation());
                    locationBean.setTitle("[位置]");
                    locationBean.setContent(result.getAddress());
                    locationBean.setCheckBox("√");
                    locationListView.setFirstLocation(locationBean);
                    setMapBean(locationBean.getLatLng().latitude, locationBean.getLatLng().longitude, locationBean.getContent());
                    List<LocationBean> locationBeans = new ArrayList<>();
                    for (int i = 0; i < result.getPoiList().size(); i++) {
                        LocationBean bean = new LocationBean();
                        LatLng latLng = new LatLng(result.getPoiList().get(i).location.latitude,
                                result.getPoiList().get(i).location.longitude);
                        bean.setLatLng(latLng);
                        bean.setTitle(result.getPoiList().get(i).name);
                        bean.setContent(result.getPoiList().get(i).address);
                        bean.setCheckBox("");
                        locationBeans.add(bean);
                    }
                    locationListView.setDataList(locationBeans);
                }
            }

            @Override
            public void reverseGeoCoderFail() {

            }
        });
    }

    /**
     * 初始化POI周边搜索
     */
    private void initSearch() {
        // Nearby search results replace the whole list through setAllDataList. Only the POI at
        // index 0 updates mapBean, so an empty result leaves mapBean as the search pick set it.
        getPoi = new GetPoi(context, new GetPoi.GetPoiListener() {
            @Override
            public void poiSearchSuccess(PoiResult result) {
                List<LocationBean> locationBeans = new ArrayList<>();
                for (int i = 0; i < result.getAllPoi().size(); i++) {
                    LocationBean bean = new LocationBean();
                    LatLng latLng = new LatLng(result.getAllPoi().get(i).location.latitude,
                            result.getAllPoi().get(i).location.longitude);
                    bean.setLatLng(latLng);
                    bean.setTitle(result.getAllPoi().get(i).name);
                    bean.setContent(result.getAllPoi().get(i).address);
                    bean.setCheckBox("");
                    locationBeans.add(bean);
                    if (i == 0) {
                        setMapBean(result.getAllPoi().get(i).location.latitude,
                                result.getAllPoi().get(i).location.longitude, result.getAllPoi().get(i).address);
                    }
                }
                locationListView.setAllDataList(locationBeans);
            }

            @Override
            public void poiSearchFail() {

            }
        });
    }

    /**
     * Inflates the layout and looks up every child view used later; it must run before initMapView
     * and the mode-specific setup, which dereference these fields.
     */
    private void initView() {
        mInflater = LayoutInflater.from(context);
        framLayout = (FrameLayout) mInflater.inflate(R.layout.mapview, null);
        addView(framLayout);
        locationTitle = (TextView) framLayout.findViewById(R.id.location_txv_state);
        locationSend = (Button) framLayout.findViewById(R.id.location_send);
        txvBack = (TextView) framLayout.findViewById(R.id.location_txv_back);
        mapFL = (FrameLayout) framLayout.findViewById(R.id.map_frl);
        bottomLL = (LinearLayout) framLayout.findViewById(R.id.location_bottom_LL);
        location_search = (TextView) framLayout.findViewById(R.id.location_search);
        locationListView = (LocationListView) framLayout.findViewById(R.id.location_list);
        locationCenterImg = (ImageView) framLayout.findViewById(R.id.location_center_img);
        locationImg = (LinearLayout) framLayout.findViewById(R.id.location_img);
        locationBtn = (RelativeLayout) framLayout.findViewById(R.id.location_rl);
        mMapView_ll = (LinearLayout) framLayout.findViewById(R.id.bmapView_ll);
        // Only swaps the icon and text colour for the pressed state; returning false leaves the
        // event unconsumed, so the click listener from setBackListener still fires.
        txvBack.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txvBack.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.fanhui_hover), null, null, null);
                        txvBack.setTextColor(Color.parseColor("#a1d7fa"));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        txvBack.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.fanhui_normal), null, null, null);
                        txvBack.setTextColor(Color.parseColor("#ffffff"));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 初始化地图界面内容
     */
    public void initMapView() {
        // With a start position the map is created already targeting it, then animated to zoom 17,
        // and marker C is drawn there at z-index 9; otherwise the SDK's default camera is used and
        // no marker is added.
        if (centerLL != null) {
            mMapView = new MapView(context, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(centerLL).build()));
            mBaiduMap = mMapView.getMap();
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(centerLL, 17);
            mBaiduMap.animateMapStatus(update);
            OverlayOptions overlayOptions = new MarkerOptions().position(centerLL).icon(bdC)
                    .zIndex(9).draggable(false);
            mBaiduMap.addOverlay(overlayOptions);
        } else {
            mMapView = new MapView(context);
            mBaiduMap = mMapView.getMap();
        }
        mMapView_ll.addView(mMapView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mMapView.showZoomControls(false);//隐藏缩放按钮
        mMapView.showScaleControl(false);//隐藏比例尺
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        // Zoom is clamped between 3 and 19, so the level 17 used for the start position and the
        // first fix lies inside the range.
        mBaiduMap.setMaxAndMinZoomLevel(19, 3);
        // Enables the my-location layer in following mode; mapReadLocation feeds it through
        // setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        mBaiduMap.setBuildingsEnabled(true);//设置是否显示3D楼块
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(true);//设置俯视手势是否可用
        mUiSettings.setCompassEnabled(true);//设置指南针在地图上是否可见
        mUiSettings.setRotateGesturesEnabled(true);//设置旋转手势是否可用
        mUiSettings.setScrollGesturesEnabled(true);//设置平移手势是否可用
        mUiSettings.setZoomGesturesEnabled(true);//设置缩放手势是否可用
        // Returns true to consume the whole gesture so that ACTION_UP reaches this listener. On
        // release or cancel it re-enables list refreshing and asks GetLocation for a new fix.
        locationBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        locationBtn.setBackgroundResource(R.drawable.vs);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isRefreshList = true;
                        getLocation.startLocation();
                        locationBtn.setBackgroundResource(R.drawable.vr);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 初始化当前加载类型为发送时的内容
     */
    private void initSendView() {
        // Tapping the search label opens the search overlay; the touch listener only recolours the
        // label and returns false so the click still fires.
        location_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        location_search.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        location_search.setTextColor(Color.parseColor("#ADDBF9"));
                        location_search.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.search_hover), null);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        location_search.setTextColor(Color.parseColor("#FFFFFF"));
                        location_search.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.search_normal), null);
                        break;
                }
                return false;
            }
        });
        //搜索按钮单击
        location_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        //搜索按钮触摸响应
        location_search.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        location_search.setTextColor(Color.parseColor("#ADDBF9"));
                        location_search.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.search_hover), null);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        location_search.setTextColor(Color.parseColor("#FFFFFF"));
                        location_search.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.search_normal), null);
                        break;
                }
                return false;
            }
        });
        // A list tap clears isRefreshList first so the camera move it causes does not wipe and
        // re-geocode the list; level -1 keeps the current zoom while the pan is animated.
        locationListView.setLocationClickListener(new LocationListView.LocationClickListener() {
            @Override
            public void clickItem(LocationBean locationBean) {
                isRefreshList = false;
                location(locationBean.getLatLng(), -1, true);
                setMapBean(locationBean.getLatLng().latitude, locationBean.getLatLng().longitude, locationBean.getContent());
            }
        });
        // Each finished camera move either consumes a pending isRefreshList=false or, when it is
        // true, clears the list and reverse-geocodes the point under the screen centre; results
        // arrive in reverseGeoCoderSuccess.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                Log.v(TAG, "【开始加载地图】" + status.toString());
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                Log.v(TAG, "【结束加载地图】" + status.toString());
                if (!isRefreshList) {
                    isRefreshList = true;
                } else {
                    locationListView.clearDataList();
                    LatLng ll = getCenterLatlng();
                    getGeoCoder.getReverseGeocode(ll);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                Log.v(TAG, "【开始加载地图】" + status.toString());
            }
        });
        // Creates the POI search and geocoder used by the listeners above, then requests a fix
        // while isFirstLoc is still true.
        initSearch();
        initGeoCoder();
        if (isFirstLoc) {
            getLocation.startLocation();
        }
    }

    /**
     * 初始化当前加载类型为读取时的内容
     */
    private void initReadView() {
        // Read mode only displays a position: the title is shown and the search label, send
        // button, bottom bar and centre pin are hidden, and no geocoder or POI search is created.
        locationTitle.setVisibility(VISIBLE);
        location_search.setVisibility(GONE);
        locationSend.setVisibility(GONE);
        bottomLL.setVisibility(GONE);
        locationCenterImg.setVisibility(GONE);
    }

    private void initView(LoadType loadType) {
        switch (loadType) {
            case Read:
                initReadView();
                break;
            case Send:
                initSendView();
                break;
        }
    }

    public MapView getMapView() {
        return mMapView;
    }

    /**
     * Location broadcasts are only received between onStart and onStop; fixes sent outside that
     * window are not seen by this view.
     */
    public void onStart() {
        //注册本地广播监听，监听定位结果
        initBroadcast();
    }

    /**
     * Forwards the pause to the MapView; the null check covers calls after onDestroy has cleared
     * it.
     */
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * Forwards the resume to the MapView; the null check covers calls after onDestroy has cleared
     * it.
     */
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * Unregistering and nulling the receiver lets a later onStart register a fresh one.
     */
    public void onStop() {
        if (receiver != null) {
            lbmanager.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Stops location, drops the search helpers, turns off the my-location layer, destroys the
     * MapView and releases icons A and B; afterwards getMapView and getCenterLatlng return null.
     */
    public void onDestroy() {
        if (getLocation != null) {
            getLocation.stopLocation();
        }
        if (getGeoCoder != null) {
            getGeoCoder = null;
        }
        if (getPoi != null) {
            getPoi = null;
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (bdB != null) {
            bdB.recycle();
            bdB = null;
        }
        if (bdA != null) {
            bdA.recycle();
            bdA = null;
        }
    }

    /**
     * Read shows a received position; Send lets the user choose and export one.
     */
    public enum LoadType {
        Read, Send
    }

    /**
     * 清除所有图层
     */
    private void clearOverlay() {
        // Removes every overlay from the map, including markers A, B and C.
        mBaiduMap.clear();
    }

    /**
     * 在地图上显示当前加载类型为读取时的内容
     *
     * @param locationHM 地图上需要显示信息的数据
     */
    private void mapReadLocation(HashMap<String, String> locationHM) {
        // A null or empty map is ignored; otherwise Radius, Latitude and Lontitude must be present
        // and numeric, since valueOf throws on a missing or malformed string.
        if (locationHM == null || locationHM.size() == 0) {
            return;
        }
        // The drawn accuracy is the fix's radius, with direction 100.
        Float radius = Float.valueOf(locationHM.get("Radius"));
        Double latitude = Double.valueOf(locationHM.get("Latitude"));
        Double lontitude = Double.valueOf(locationHM.get("Lontitude"));
        Log.e(TAG, "定位latitude = " + latitude + "  " + "lontitude = " + lontitude + "  " + "radius = " + radius);
            /*添加定位和方向图标*/
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(radius)
                .direction(100)//设置将方向信息
                .latitude(latitude)
                .longitude(lontitude).build();
            /*添加定位Marker*/
        mBaiduMap.setMyLocationData(locData);
        locationImg.setBackgroundResource(R.drawable.xk);
        // The camera is re-centred only on the first fix; later fixes only update the my-location
        // data.
        if (isFirstLoc) {
            LatLng ll = new LatLng(latitude, lontitude);
            isFirstLoc = false;
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(update);
        }
    }

    /**
     * 在地图上显示当前加载类型为发送时的内容
     *
     * @param locationHM 地图上需要显示信息的数据
     */
    private void mapSendLocation(HashMap<String, String> locationHM) {
        // Follows the same input rules as mapReadLocation, with "Addr" as the address; every fix
        // becomes the checked first list row and the current mapBean, overwriting any earlier
        // selection.
        if (locationHM == null || locationHM.size() == 0) {
            return;
        }
        Double latitude = Double.valueOf(locationHM.get("Latitude"));
        Double lontitude = Double.valueOf(locationHM.get("Lontitude"));
        Log.e(TAG, "定位latitude = " + latitude + "  " + "lontitude = " + lontitude);
        LatLng ll = new LatLng(latitude, lontitude);
        locationImg.setBackgroundResource(R.drawable.xk);
        LocationBean locationBean = new LocationBean();
        locationBean.setLatLng(ll);
        locationBean.setTitle("[位置]");
        locationBean.setContent(locationHM.get("Addr"));
        locationBean.setCheckBox("√");
        locationListView.setFirstLocation(locationBean);
        setMapBean(locationBean.getLatLng().latitude, locationBean.getLatLng().longitude, locationBean.getContent());//发送mapBean
        // The first fix creates marker A and jumps to zoom 17 while isFirstLoc is still true, so
        // location() does not also add marker B; later fixes move marker A and pan without
        // changing zoom.
        if (isFirstLoc) {
            //设置定位图层到地图上
            OverlayOptions overlayOptionsA = new MarkerOptions().position(ll).icon(bdA)
                    .anchor(0.5f, 0.5f).zIndex(9).draggable(false);
            mMarkerA = (Marker) mBaiduMap.addOverlay(overlayOptionsA);
            location(ll, 17, true);
            isFirstLoc = false;
        } else {
            mMarkerA.setPosition(ll);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(update);
        }
    }

    /**
     * 定位到相应坐标点上
     */
    public void location(LatLng ll, int level, boolean isAnim) {
        if (mBaiduMap != null) {
            if (!isFirstLoc) {
                //设置定位图层到地图上
                if (mMarkerB == null) {
                    OverlayOptions overlayOptionsB = new MarkerOptions().position(ll).icon(bdB)
                            .anchor(0.5f, 0.5f).zIndex(7).draggable(false);
                    mMarkerB = (Marker) mBaiduMap.addOverlay(overlayOptionsB);
                } else {
                    mMarkerB.setPosition(ll);
                }
            }
            MapStatusUpdate update;
            if (level < 0) {
                update = MapStatusUpdateFactory.newLatLng(ll);
            } else {
                update = MapStatusUpdateFactory.newLatLngZoom(ll, level);
            }
            if (isAnim) {
                mBaiduMap.animateMapStatus(update);
            } else {
                mBaiduMap.setMapStatus(update);
            }
        }
    }

    /**
     * 定位到相应坐标点上
     */
    public void location(Double latitude, Double lontitude, int level) {
        if (mBaiduMap != null) {
            LatLng ll = new LatLng(latitude, lontitude);//设置定位坐标
            location(ll, level, true);
        }
    }

    /**
     * 获取地图中心点的坐标
     *
     * @return LatLng对象，地图中心点的经纬度
     */
    public LatLng getCenterLatlng() {
        LatLng result;
        if (mMapView != null) {
            Point point = new Point((int) (mMapView.getWidth() / 2.0), (int) (mMapView.getHeight() / 2.0));//自己生成一个坐标
            Double latitude = mBaiduMap.getProjection().fromScreenLocation(point).latitude;//获取中心点纬度
            Double longitude = mBaiduMap.getProjection().fromScreenLocation(point).longitude;//获取中心点经度
            Log.e(TAG, "中心点纬度latitude = " + latitude);
            Log.e(TAG, "中心点经度longitude = " + longitude);
            result = new LatLng(latitude, longitude);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 返回监听
     *
     * @param listener OnClickListener对象
     */
    public void setBackListener(OnClickListener listener) {
        txvBack.setOnClickListener(listener);
    }

    /**
     * 发送位置监听
     *
     * @param listener OnClickListener对象
     */
    public void setSendListener(OnClickListener listener) {
        locationSend.setOnClickListener(listener);
    }

    /**
     * Overwrites the three address fields together; the file path set by snapshot is left as it
     * was.
     */
    private void setMapBean(Double latitude, Double longitude, String address) {
        mapBean.setLatitude(latitude);
        mapBean.setLongitude(longitude);
        mapBean.setAddress(address);
    }

    /**
     * 地图截图
     */
    public void snapshot(final OnSendMapViewListener onSendMapViewListener) {

        // Creates a uniquely named temp file in the snapshot directory; if that fails the method
        // returns without calling the listener.
        File dirFile = new File(MapConfig.MAP_SNAPSHOT_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
            mapFile = File.createTempFile("map", ".jpg", dirFile);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //添加中心点marker
        clearOverlay();
        OverlayOptions overlayOptionsC = new MarkerOptions().position(getCenterLatlng()).icon(bdC)
                .zIndex(9).draggable(false);
        mMarkerC = (Marker) mBaiduMap.addOverlay(overlayOptionsC);
        locationCenterImg.setVisibility(View.GONE);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {//延时1秒后再截图
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The SDK hands back the bitmap; cropping with factor 1.6f, JPEG compression at
                // quality 30 and writing to mapFile run in a background task, and the listener is
                // called on the main thread only after the file path is stored in mapBean.
                mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(final Bitmap bitmap) {

                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                Bitmap newBitmap = ImageCompressTool.cropBitmap(bitmap, 1.6f);
                                //按质量30压缩并保存为jpg
                                ImageCompressTool.compressBitmap(newBitmap, 30, Bitmap.CompressFormat.JPEG, mapFile.getAbsolutePath());
                                mapBean.setFilePath(mapFile.getAbsolutePath());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // With a null listener the file is still written and its path kept
                                // in mapBean.
                                if (onSendMapViewListener != null) {
                                    onSendMapViewListener.sendMapView(mapBean);
                                }
                            }
                        }.execute();
                    }
                });
            }
        }.execute();
    }

    //显示搜索界面
    private void showSearchView() {
        if (addressSearchView == null) {
            addressSearchView = new LocationSearchView(context);
            addressSearchView.setCurCity(curCity);
            addressSearchView.setOnLocationAddressClickListener(new LocationSearchView.OnLocationAddressClickListener() {
                @Override
                public void clickAddress(LocationBean locationBean) {
                    // Picking an address blocks the refresh its camera move would cause, pans to
                    // it without animation at the current zoom, shows it as the checked first row,
                    // and starts a nearby POI search with its title as keyword; those results then
                    // replace the list.
                    isRefreshList = false;
                    hideSearchView();
                    location(locationBean.getLatLng(), -1, false);
                    locationBean.setCheckBox("√");
                    locationListView.setFirstLocation(locationBean);
                    getPoi.searchNearby(locationBean.getLatLng(), locationBean.getTitle());
                    setMapBean(locationBean.getLatLng().latitude, locationBean.getLatLng().longitude, locationBean.getContent());
                }
            });
            addressSearchView.setBackListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSearchView();
                }
            });
            addressSearchView.setVisibility(GONE);
            mapFL.addView(addressSearchView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (addressSearchView.getVisibility() != VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    addressSearchView.setAnimStat(true);
                    // The text listener is attached when the animation starts; it enables the
                    // search button only for non-empty text, so clearing the field disables it
                    // again.
                    addressSearchView.setOnLocationSearchTextChangeListener(new LocationSearchView.OnLocationSearchTextChangeListener() {
                        @Override
                        public void onSearchTextChange(CharSequence searchText) {
                            if (!TextUtils.isEmpty(searchText)) {
                                addressSearchView.setSearchBtnIsClick(true);
                            } else {
                                addressSearchView.setSearchBtnIsClick(false);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addressSearchView.setAnimStat(false);
                }
            });
            // Made visible before the animation starts so the scale-in is drawn.
            addressSearchView.setVisibility(VISIBLE);
            addressSearchView.startAnimation(animation);
        }
    }

    //隐藏搜索界面
    public void hideSearchView() {
        // Ignored while the overlay is animating, which prevents a second hide or a hide during
        // the show animation; at the end the overlay is removed and the field nulled, so the next
        // showSearchView builds a fresh one.
        if (addressSearchView != null && !addressSearchView.isAnimation()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    addressSearchView.setAnimStat(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addressSearchView.setAnimStat(false);
                    addressSearchView.setVisibility(GONE);
                    mapFL.removeView(addressSearchView);
                    addressSearchView = null;
                }
            });
            // The soft keyboard is dismissed using the overlay's window token before the exit
            // animation starts.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addressSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            addressSearchView.startAnimation(animation);
        }
    }

    public void setAnimStat(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    /**
     * True from the first showSearchView until a hide animation finishes, including while the exit
     * animation is running.
     */
    public boolean isAddressSearchView() {
        return addressSearchView != null;
    }

    /**
     * 地图截图保存成.jpg成功接口
     */
    public interface OnSendMapViewListener {
        void sendMapView(MapBean mapBean);
    }

    /**
     * msg.what
     * case 0：刷新地址和地图
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //获取定位信息
                    HashMap<String, String> locationHM = (HashMap<String, String>) msg.getData().getSerializable("Location");
                    curCity = locationHM.get("City");
                    Log.e(TAG, "当前城市:" + curCity);
                    switch (curLoadType) {
                        case Read:
                            mapReadLocation(locationHM);
                            break;
                        case Send:
                            mapSendLocation(locationHM);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Repacks the broadcast's serialized location map into a what=0 Message so the drawing happens
     * through the handler rather than inside onReceive.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.rj.traffic.Location".equals(action)) {
                //获取自定义广播附加数据
                HashMap<String, String> locationHM = (HashMap<String, String>) intent.getExtras().getSerializable("Location");
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("Location", locationHM);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }
}
