// Stand-in for the Baidu map SDK's UiSettings. The flat stand-in map pans by dragging; it has no compass,
// rotation, tilt or pinch zoom to switch.
package com.baidu.mapapi.map;

public class UiSettings {
	boolean scrollGestures = true;

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
