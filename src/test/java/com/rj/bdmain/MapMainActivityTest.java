/*
 * Drives MapMainActivity end to end with Robolectric. Each test builds and resumes the activity,
 * finds the LocationMapView as the first child of mainRL, and idles the main looper for a second
 * so the location result and nearby places fill the location list. Tests cover sending (a snapshot
 * file, a MapBean result with RESULT_OK, and the activity finishing), sending with an unusable
 * snapshot folder, the back button, keyword search followed by picking a result, and dragging the
 * map. Rows are read as LocationBeans from the list's adapter rather than from rendered views, and
 * tearDown takes the controller through pause, stop and destroy.
 */
package com.rj.bdmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.rj.map.R;
import com.rj.mapbean.LocationBean;
import com.rj.mapbean.MapBean;
import com.rj.mapconfig.MapConfig;
import com.rj.mapwidget.LocationMapView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapMainActivityTest {
	private ActivityController<MapMainActivity> controller;
	private MapMainActivity activity;
	private LocationMapView lmv;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MapMainActivity.class).setup();
		activity = controller.get();
		lmv = (LocationMapView) ((ViewGroup) activity.findViewById(R.id.mainRL)).getChildAt(0);
		idle();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private static void idle() {
		// Advances the looper clock by one second and runs everything that falls due within it,
		// including delayed posts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private ListView list() {
		// The list is the first child of the location_list container, not that view itself.
		return (ListView) ((ViewGroup) activity.findViewById(R.id.location_list)).getChildAt(0);
	}

	private LocationBean row(int i) {
		return (LocationBean) list().getAdapter().getItem(i);
	}

	private static void touch(View v, int action, float x, float y) {
		// Both times are 0 and metaState is 0; coordinates are relative to v, since the event is
		// dispatched to it directly.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void sendReturnsTheMapBeanWithAJpegAndFinishes() throws Exception {
		// Row 0 is the current-location entry, titled "[位置]".
		assertEquals("[位置]", row(0).getTitle());
		activity.findViewById(R.id.location_send).performClick();
		// The snapshot and file write finish asynchronously, so this polls for up to 100 × 50 ms =
		// 5 s until the activity finishes.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		MapBean bean = (MapBean) shadowOf(activity).getResultIntent().getSerializableExtra("mapBean");
		assertEquals(36.6662, bean.getLatitude(), 1e-4);
		assertEquals(117.0240, bean.getLongitude(), 1e-4);
		assertEquals("济南市历下区泺源大街", bean.getAddress());
		byte[] jpeg = Files.readAllBytes(Paths.get(bean.getFilePath()));
		// The first two bytes read big-endian, (jpeg[0] << 8) | jpeg[1], must equal 0xFFD8, the
		// JPEG start-of-image marker.
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
	}

	@Test
	public void sendWithoutAWritableFolderLeavesTheMapAsItWas() throws Exception {
		// The snapshot directory is pointed at an existing regular file, so no folder can be
		// created at that path.
		MapConfig.MAP_SNAPSHOT_DIR = File.createTempFile("notadir", ".txt").getPath();
		activity.findViewById(R.id.location_send).performClick();
		idle();
		// The centre pin staying visible shows the map was left in its normal state after the
		// failed send.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.location_center_img).getVisibility());
	}

	@Test
	public void backFinishes() {
		activity.findViewById(R.id.location_txv_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchInTheFixCityAndATapOnAResultMovesTheMap() {
		activity.findViewById(R.id.location_search).performClick();
		idle();
		((EditText) activity.findViewById(R.id.location_edt_search)).setText("山东");
		Button searchBtn = (Button) activity.findViewById(R.id.location_search_btn);
		// Entering text enables the search button.
		assertTrue(searchBtn.isEnabled());
		searchBtn.performClick();
		idle();
		ListView results = (ListView) activity.findViewById(R.id.location_lsv_searchresult);
		assertEquals(3, results.getChildCount());

		results.getChildAt(0).performClick();
		idle();
		// Picking a result closes the search view, so its edit field is no longer found.
		assertNull(activity.findViewById(R.id.location_edt_search));
		assertEquals(36.6591, lmv.getCenterLatlng().latitude, 1e-4);
		assertEquals(117.0934, lmv.getCenterLatlng().longitude, 1e-4);
		// After the map moves, the first row lists the picked place.
		assertEquals("山东省博物馆", row(0).getTitle());
	}

	@Test
	public void dragListsThePlacesAroundTheNewCentre() {
		MapView map = lmv.getMapView();
		LatLng before = lmv.getCenterLatlng();
		// The drag runs along the vertical middle from x = 300 to x = 20, 280 px to the left in
		// two moves.
		float y = map.getHeight() / 2f;
		touch(map, MotionEvent.ACTION_DOWN, 300, y);
		touch(map, MotionEvent.ACTION_MOVE, 200, y);
		touch(map, MotionEvent.ACTION_MOVE, 20, y);
		touch(map, MotionEvent.ACTION_UP, 20, y);
		idle();
		LatLng after = lmv.getCenterLatlng();
		// Dragging the content left moves the centre east, so longitude must rise by more than
		// 0.002.
		assertTrue(after.longitude > before.longitude + 0.002);
		// The first row's coordinate equals the new centre exactly, and it keeps the "[位置]" title.
		assertEquals(after.longitude, row(0).getLatLng().longitude, 1e-9);
		assertEquals("[位置]", row(0).getTitle());
		assertTrue(list().getAdapter().getCount() > 1);
	}
}
