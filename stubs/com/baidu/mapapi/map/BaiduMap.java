// Stand-in for the Baidu map SDK's BaiduMap: the state of a MapView (status, overlays, info window,
// my-location layer) and the listeners it calls. A status that is set takes effect at once (no animation
// frames) and ends with onMapStatusChangeFinish; a tap on a marker calls the marker click listener, a tap
// elsewhere the map click listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	final UiSettings uiSettings = new UiSettings();
	MapStatus status;
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationConfiguration myLocationConfig;
	MyLocationData myLocationData;
	private float minZoom = 3;
	private float maxZoom = 21;
	private OnMapStatusChangeListener statusListener;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view, MapStatus status) {
		this.view = view;
		this.status = status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		overlays.add(overlay);
		overlays.sort(new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return Integer.compare(a.zIndex, b.zIndex);
			}
		});
		view.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update.applyTo(status, minZoom, maxZoom), true, true);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** Moves the map; begin and end say whether this change starts and finishes a move (a drag has several). */
	void changeStatus(MapStatus s, boolean begin, boolean end) {
		OnMapStatusChangeListener l = statusListener;
		if (begin && l != null) {
			l.onMapStatusChangeStart(status);
		}
		status = s;
		view.requestLayout();
		view.invalidate();
		if (l != null) {
			l.onMapStatusChange(s);
			if (end) {
				l.onMapStatusChangeFinish(s);
			}
		}
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		status = new MapStatus(status.target, Math.max(min, Math.min(max, status.zoom)));
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		myLocationConfig = config;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void setBuildingsEnabled(boolean enabled) {
		// the stand-in map is flat
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	void tap(float x, float y) {
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay o = overlays.get(i);
			if (o instanceof Marker && o.contains(projection, x, y)) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick((Marker) o);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreen(x, y));
		}
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		if (window.view.getParent() instanceof ViewGroup) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		infoWindow = window;
		view.addView(window.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** Hands back, on the main looper, a bitmap of the map view as it is drawn now. */
	public void snapshot(final SnapshotReadyCallback callback) {
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
