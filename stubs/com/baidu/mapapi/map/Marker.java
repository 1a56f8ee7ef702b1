// Stand-in for the Baidu map SDK's Marker: an icon at a point, its anchor on that point; tapping it calls
// the map's marker click listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private LatLng position;
	private final BitmapDescriptor icon;
	private final float anchorX;
	private final float anchorY;

	Marker(BaiduMap map, int zIndex, Bundle extraInfo, LatLng position, BitmapDescriptor icon, float anchorX, float anchorY) {
		super(map, zIndex, extraInfo);
		this.position = position;
		this.icon = icon;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.view.invalidate();
	}

	private Bitmap bitmap() {
		return icon == null ? null : icon.getBitmap(map.view.getContext());
	}

	private RectF bounds(Projection projection) {
		Bitmap b = bitmap();
		float w = b == null ? 32 : b.getWidth();
		float h = b == null ? 32 : b.getHeight();
		PointF p = projection.toScreen(position);
		float left = p.x - anchorX * w;
		float top = p.y - anchorY * h;
		return new RectF(left, top, left + w, top + h);
	}

	@Override
	void draw(Canvas canvas, Projection projection) {
		RectF r = bounds(projection);
		Bitmap b = bitmap();
		if (b != null) {
			canvas.drawBitmap(b, r.left, r.top, null);
		} else {
			// A marker with no icon is drawn as a red 32-pixel circle, where the SDK refuses a
			// marker without an icon.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
		}
	}

	@Override
	boolean contains(Projection projection, float x, float y) {
		return bounds(projection).contains(x, y);
	}
}
