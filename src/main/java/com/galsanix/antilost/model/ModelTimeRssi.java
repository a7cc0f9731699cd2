/*
 * Pairs a time with an RSSI reading; only the RSSI has a getter.
 */
package com.galsanix.antilost.model;

/**
 * 某一时刻的信号强度
 */
public class ModelTimeRssi {

	private long time;
	private int rssi;

	public ModelTimeRssi(long time, int rssi) {
		this.time = time;
		this.rssi = rssi;
	}

	public int getRssi() {
		return rssi;
	}
}
