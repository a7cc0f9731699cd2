/*
 * Stand-in for the Baidu map SDK (not served by any registry; its renderer is not rebuilt).
 * Only the members that the app calls; the map keeps what is put on it so that it can be read back.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

/** A plain view holding its map. */
public class MapView extends View {

	private final BaiduMap map;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(options.getMapStatus());
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Releases the map: its overlays are dropped. */
	public void onDestroy() {
		map.getOverlays().clear();
	}
}
