/*
 * The interface BleWrapper uses to pass scan, connection, GATT and RSSI events to a screen. Its
 * methods are called on whatever thread the system callback used, so an implementation must post
 * UI work to the main thread itself.
 */
package com.galsanix.antilost.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * BleWrapper 回调到界面的接口
 */
public interface BleWrapperUiCallbacks {

	void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

	void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

	void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			List<BluetoothGattCharacteristic> chars);

	void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic);

	/**
	 * intValue is rawValue read as a little-endian unsigned number, strValue is the same bytes as
	 * text, and timestamp is formatted as HH:mm:ss.SSS.
	 */
	void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp);

	void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic);

	void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String description);

	void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String description);

	/**
	 * Comes from BleWrapper's poll about once a second while connected, and only for successful
	 * reads.
	 */
	void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
