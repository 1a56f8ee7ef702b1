// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus s, float min, float max) {
		float z = Float.isNaN(zoom) ? s.zoom : zoom;
		return new MapStatus(target == null ? s.target : target, Math.max(min, Math.min(max, z)));
	}
}
