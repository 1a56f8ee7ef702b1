// Stand-in for the Baidu map SDK's Projection: converts between view pixels and coordinates on a Web
// Mercator map 256 * 2^zoom pixels wide, centred on the map status target.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		return fromScreen(point.x, point.y);
	}

	LatLng fromScreen(double x, double y) {
		double k = scale();
		double mx = worldX(status.target) + (x - width / 2.0) / k;
		double my = worldY(status.target) + (y - height / 2.0) / k;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
	}

	PointF toScreen(LatLng p) {
		double k = scale();
		return new PointF((float) ((worldX(p) - worldX(status.target)) * k + width / 2.0),
				(float) ((worldY(p) - worldY(status.target)) * k + height / 2.0));
	}

	private double scale() {
		return 256 * Math.pow(2, status.zoom);
	}

	private static double worldX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	/**
	 * Plain Web Mercator on the given degrees, unlike the SDK, which projects BD-09 coordinates
	 * its own way.
	 */
	private static double worldY(LatLng p) {
		double s = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
