/*
 * Stand-in for the Baidu map SDK (not served by any registry; its renderer is not rebuilt).
 * Only the members that the app calls; the map keeps what is put on it so that it can be read back.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Keeps the map status, the location configuration and the overlays added. */
public class BaiduMap {

	private final MapStatus mapStatus;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MyLocationConfiguration locationConfiguration;

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.locationConfiguration = configuration;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}
}
