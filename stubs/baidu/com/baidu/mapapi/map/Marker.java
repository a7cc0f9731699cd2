/*
 * Stand-in for the Baidu map SDK (not served by any registry; its renderer is not rebuilt).
 * Only the members that the app calls; the map keeps what is put on it so that it can be read back.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;
	private final boolean draggable;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
