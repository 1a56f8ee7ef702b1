/*
 * Tests the location, reverse-geocode and POI search helpers against the map SDK's services.
 * Location results arrive as local broadcasts with action com.rj.traffic.Location; the receiver
 * registered in setUp copies each "Location" extra map into got, and tearDown unregisters it.
 * Geocode and POI callbacks add result objects or "fail" to the same list, so each test asserts by
 * position, in the order its calls were made. One test sets the baidu.location.file system
 * property to a properties file that supplies the location values, and tearDown clears it after
 * every test.
 */
package com.rj.maputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {
	private static final LatLng SQUARE = new LatLng(36.6674, 117.0251);
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<Object> got = new ArrayList<Object>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast map is copied into a new HashMap, so got keeps the values as they
			// were at delivery.
			got.add(new HashMap<String, String>((HashMap<String, String>) intent.getSerializableExtra("Location")));
		}
	};

	@Before
	public void setUp() {
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.rj.traffic.Location"));
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		System.clearProperty("baidu.location.file");
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, String> fix(int i) {
		return (HashMap<String, String>) got.get(i);
	}

	private static List<String> names(Object poiResult) {
		List<String> names = new ArrayList<String>();
		for (PoiInfo p : ((PoiResult) poiResult).getAllPoi()) {
			names.add(p.name);
		}
		return names;
	}

	@Test
	public void locationBroadcastCarriesTheNetworkFixOnce() {
		new GetLocation(app).startLocation();
		// Three seconds of looper time pass, yet exactly one broadcast is expected from the
		// default constructor.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, got.size());
		assertEquals("36.6662", fix(0).get("Latitude"));
		assertEquals("117.024", fix(0).get("Lontitude"));
		assertEquals("161", fix(0).get("ErrorCode"));
		assertEquals("济南市", fix(0).get("City"));
		assertEquals("山东省济南市历下区泺源大街", fix(0).get("Addr"));
		// This location result carries no Speed key.
		assertNull(fix(0).get("Speed"));
	}

	@Test
	public void continuousGpsFixesAddSpeedAndSatellites() throws Exception {
		File file = File.createTempFile("gps", ".properties");
		// Values written here must come back in the second broadcast.
		Files.write(file.toPath(), "locType=61\nlatitude=36.65\nlongitude=117.0\nspeed=30.5\nsatellites=7\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("baidu.location.file", file.getPath());
		// With false as the second argument, the test expects two broadcasts within 1.5 s, where
		// the default constructor gives one.
		GetLocation location = new GetLocation(app, false);
		location.startLocation();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		location.stopLocation();
		assertEquals(2, got.size());
		assertEquals("30.5", fix(1).get("Speed"));
		// Speed and satellite count come straight from the properties file, as strings.
		assertEquals("7", fix(1).get("Satellite"));
	}

	@Test
	public void reverseGeocodeReportsTheAddressAndPlacesOrFails() {
		GetGeoCoder coder = new GetGeoCoder(app);
		coder.setGeoCoderListener(new GetGeoCoder.GeoCoderListener() {
			@Override
			public void reverseGeoCoderSuccess(ReverseGeoCodeResult result) {
				got.add(result);
			}

			@Override
			public void reverseGeoCoderFail() {
				got.add("fail");
			}
		});
		coder.getReverseGeocode(SQUARE);
		// This second point gets no result, so its callback is reverseGeoCoderFail.
		coder.getReverseGeocode(new LatLng(26.08, 119.30));
		// One idle delivers both callbacks, and got holds them in request order.
		shadowOf(Looper.getMainLooper()).idle();
		ReverseGeoCodeResult result = (ReverseGeoCodeResult) got.get(0);
		assertEquals("济南市历下区泺源大街", result.getAddress());
		assertEquals("泉城广场", result.getPoiList().get(0).name);
		assertEquals("fail", got.get(1));
	}

	@Test
	public void nearbyAndInCitySearchesReportPlacesAndAnotherCityFails() {
		GetPoi poi = new GetPoi(app, new GetPoi.GetPoiListener() {
			@Override
			public void poiSearchSuccess(PoiResult result) {
				got.add(result);
			}

			@Override
			public void poiSearchFail() {
				got.add("fail");
			}
		});
		poi.searchNearby(SQUARE, "历下区");
		poi.searchInCity("济南市", "济南站");
		// The same keyword searched in another city fails.
		poi.searchInCity("福州市", "济南站");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[泉城广场, 芙蓉街, 趵突泉公园]", names(got.get(0)).toString());
		assertEquals("[济南站]", names(got.get(1)).toString());
		assertEquals("fail", got.get(2));
	}
}
