// Stand-in for the Baidu map SDK's Overlay: something drawn on the map, in zIndex order, with caller data.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {
	final BaiduMap map;
	final int zIndex;
	final Bundle extraInfo;

	Overlay(BaiduMap map, int zIndex, Bundle extraInfo) {
		this.map = map;
		this.zIndex = zIndex;
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	abstract void draw(Canvas canvas, Projection projection);

	abstract boolean contains(Projection projection, float x, float y);
}
