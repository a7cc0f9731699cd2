/*
 * Stand-in for the Baidu map SDK (not served by any registry; its renderer is not rebuilt).
 * Only the members that the app calls; the map keeps what is put on it so that it can be read back.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
