// Stand-in for the Baidu map SDK's MapView (the SDK's native renderer can't run here): a plain view that
// draws its BaiduMap's markers and my-location point on a flat background, holds the info window as its
// child, pans when dragged and passes taps to the map's click listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, new BaiduMapOptions());
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		map = new BaiduMap(this, options.status);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		// the stand-in map draws no controls
	}

	/**
	 * Draws no scale bar, unlike the SDK's MapView.
	 */
	public void showScaleControl(boolean show) {
	}

	/**
	 * Does nothing here, unlike the SDK's MapView, which pauses its map rendering.
	 */
	public void onPause() {
	}

	/**
	 * Likewise empty, where the SDK's MapView resumes rendering.
	 */
	public void onResume() {
	}

	/**
	 * Only drops the info window and overlays; the SDK's MapView also frees its native map here.
	 */
	public void onDestroy() {
		map.hideInfoWindow();
		map.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		InfoWindow w = map.infoWindow;
		if (w != null) {
			View v = w.view;
			PointF p = map.getProjection().toScreen(w.position);
			int left = (int) p.x - v.getMeasuredWidth() / 2;
			int bottom = (int) p.y + w.yOffset;
			v.layout(left, bottom - v.getMeasuredHeight(), left + v.getMeasuredWidth(), bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF0, 0xED, 0xE5));
		Projection projection = map.getProjection();
		for (Overlay o : map.overlays) {
			o.draw(canvas, projection);
		}
		MyLocationData data = map.myLocationData;
		if (map.myLocationEnabled && data != null) {
			PointF p = projection.toScreen(data.position());
			BitmapDescriptor icon = map.myLocationConfig == null ? null : map.myLocationConfig.customMarker;
			Bitmap b = icon == null ? null : icon.getBitmap(getContext());
			if (b != null) {
				canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
			} else {
				paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(p.x, p.y, 10, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = lastY = y;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (map.uiSettings.scrollGestures && (dragging || Math.hypot(x - downX, y - downY) > touchSlop)) {
					MapStatus s = new MapStatus(map.getProjection().fromScreen(getWidth() / 2.0 - (x - lastX),
							getHeight() / 2.0 - (y - lastY)), map.status.zoom);
					map.changeStatus(s, !dragging, false);
					dragging = true;
					lastX = x;
					lastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					map.changeStatus(map.status, false, true);
				} else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
					map.tap(x, y);
				}
				dragging = false;
				break;
			default:
				break;
		}
		return true;
	}
}
