// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.antilost.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.util.List;

public class BleWrapper {
	public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) { }
	public boolean checkBleHardwareAvailable() { return false; }
	public boolean isBtEnabled() { return false; }
	public boolean initialize() { return false; }
	public void startScanning() { }
	public void stopScanning() { }
	public boolean connect(String address) { return false; }
	public void diconnect() { }
	public void close() { }
	public boolean isConnected() { return false; }
	public List<BluetoothGattService> getCachedServices() { return null; }
	public boolean setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) { return false; }
	public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) { }
	public void requestCharacteristicValue(BluetoothGattCharacteristic ch) { }
}
