// Stand-in for the Baidu map SDK's MapStatus: the centre and zoom level a map shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "target: " + target + ", zoom: " + zoom;
	}

	public static class Builder {
		private LatLng target = new LatLng(39.915, 116.404);

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public MapStatus build() {
			// The zoom is always 12; the SDK's Builder can set it.
			return new MapStatus(target, 12);
		}
	}
}
