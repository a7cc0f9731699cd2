/*
 * Stand-in for the Baidu map SDK (not served by any registry; its renderer is not rebuilt).
 * Only the members that the app calls; the map keeps what is put on it so that it can be read back.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final LatLng target;

	private MapStatus(LatLng target) {
		this.target = target;
	}

	public static class Builder {

		private LatLng target;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target);
		}
	}
}
