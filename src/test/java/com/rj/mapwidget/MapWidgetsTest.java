/*
 * Tests the map widgets on their own, without MapMainActivity: the location list, keyword search,
 * the read-only location map and the POI marker map. Most views are never attached to a window, so
 * the layout helper gives them an exact size, which makes ListViews create row views and the map
 * know its centre on screen. Search results and the marker info window are delivered through the
 * main looper, which the tests idle before asserting. bean and poi build the data beans field by
 * field.
 */
package com.rj.mapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.rj.map.R;
import com.rj.mapbean.LocationBean;
import com.rj.mapbean.PoiBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapWidgetsTest {

	private static LocationBean bean(String title, String content, String checkBox) {
		LocationBean b = new LocationBean();
		b.setTitle(title);
		b.setContent(content);
		b.setCheckBox(checkBox);
		return b;
	}

	private static void layout(View v, int w, int h) {
		// EXACTLY specs force the given size whatever the view asks for, and layout then places it
		// at the origin.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void rowsFollowTheFirstLocationAndAClickReportsItsBean() {
		LocationListView view = new LocationListView(RuntimeEnvironment.getApplication(), null);
		LocationBean first = bean("[位置]", "济南市历下区泺源大街", "√");
		view.setFirstLocation(first);
		view.setDataList(Arrays.asList(bean("济南站", "济南市槐荫区车站街19号", ""), bean("芙蓉街", "济南市历下区芙蓉街", "")));
		final List<LocationBean> clicked = new ArrayList<LocationBean>();
		view.setLocationClickListener(clicked::add);
		layout(view, 480, 800);
		ListView lv = (ListView) view.getChildAt(0);
		// Three rows: the first location followed by the two data items.
		assertEquals(3, lv.getChildCount());
		assertEquals("济南站", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

		lv.getChildAt(2).performClick();
		assertEquals("芙蓉街", clicked.get(0).getTitle());
		assertEquals("√", clicked.get(0).getCheckBox());
		// The click hands over the clicked bean marked "√" and clears the mark on the first
		// location, leaving one row checked.
		assertEquals("", first.getCheckBox());
	}

	private static void search(LocationSearchView view, String keyword) {
		((EditText) view.findViewById(R.id.location_edt_search)).setText(keyword);
		view.findViewById(R.id.location_search_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keywordSearchListsTheCityMatchesAndNoMatchShowsTheEmptyView() {
		LocationSearchView view = new LocationSearchView(RuntimeEnvironment.getApplication());
		view.setCurCity("济南市");
		// The search button must be made clickable before search can trigger a query.
		view.setSearchBtnIsClick(true);
		ListView results = (ListView) view.findViewById(R.id.location_lsv_searchresult);

		search(view, "山东");
		// Results are limited to the current city set above: three matches for "山东".
		assertEquals(3, results.getAdapter().getCount());
		assertEquals("山东省博物馆", ((LocationBean) results.getAdapter().getItem(0)).getTitle());

		search(view, "北京");
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, view.findViewById(R.id.location_emptyview).getVisibility());
		// With no matches the empty view shows and the progress bar is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.location_probar).getVisibility());
	}

	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point, 10 ms apart, make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void readModeOpensAtThePointWithItsMarkerAndHidesSearchAndSend() {
		LatLng point = new LatLng(36.6674, 117.0251);
		// Read mode opens centred on the given point, with its marker and without the search and
		// send controls.
		LocationMapView view = new LocationMapView(RuntimeEnvironment.getApplication(), LocationMapView.LoadType.Read, point);
		layout(view, 480, 800);
		assertEquals(point.latitude, view.getCenterLatlng().latitude, 1e-6);
		assertEquals(point.longitude, view.getCenterLatlng().longitude, 1e-6);
		assertEquals(View.GONE, view.findViewById(R.id.location_search).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.location_send).getVisibility());

		MapView map = view.getMapView();
		final List<Marker> tapped = new ArrayList<Marker>();
		map.getMap().setOnMarkerClickListener(tapped::add);
		// The tap is 4 px above the map's centre, which is the given point, and must hit exactly
		// one marker.
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 4);
		assertEquals(1, tapped.size());
	}

	private static PoiBean poi(String name, double lat, double lng, String address, String phone) {
		PoiBean p = new PoiBean();
		p.setName(name);
		p.setLat(lat);
		p.setLng(lng);
		p.setAddress(address);
		p.setPhoneNum(phone);
		return p;
	}

	@Test
	public void markersComeFromPoiBeansAndATapShowsItsInfoWindow() {
		Activity host = Robolectric.setupActivity(Activity.class);
		PoiMapView view = new PoiMapView(host);
		// Attaching the view to an activity window gives it a size from the window.
		host.setContentView(view);
		view.setPoiView(Arrays.asList(poi("济南遥墙国际机场", 36.864, 117.222, "济南市历城区遥墙镇机场路", "0531-1"),
				poi("历下交警大队", 36.65, 117.0, "济南市历下区文化东路", "0531-2")));
		shadowOf(Looper.getMainLooper()).idle();

		tap(view, view.getWidth() / 2f, view.getHeight() / 2f - 4);
		// The info window isn't shown at tap time; it appears only after 300 ms of looper time.
		assertNull(view.findViewById(R.id.txv_content));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("历下交警大队", ((TextView) view.findViewById(R.id.txv_title)).getText().toString());
		// The content is the address, a newline, "电话：" and the phone number.
		assertEquals("济南市历下区文化东路\n电话：0531-2", ((TextView) view.findViewById(R.id.txv_content)).getText().toString());
	}
}
