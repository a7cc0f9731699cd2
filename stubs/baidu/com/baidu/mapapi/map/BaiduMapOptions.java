/*
 * Stand-in for the Baidu map SDK (not served by any registry; its renderer is not rebuilt).
 * Only the members that the app calls; the map keeps what is put on it so that it can be read back.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	private MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
		return this;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}
}
