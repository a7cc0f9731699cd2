/*
 * Handles Android BLE for one device at a time: scan results come in through the LeScanCallback,
 * connect opens a GATT connection, and from then on the GATT callback drives everything.
 * initialize must be called before startScanning, stopScanning or connect, because those use
 * mBluetoothAdapter. When a connection is made, the wrapper starts service discovery and polls
 * RSSI once a second on the main looper; on disconnect it clears the cached services and stops the
 * poll. Reads, notifications and write results all come back through BleWrapperUiCallbacks, with
 * each characteristic value decoded into a string, an integer and a timestamp.
 */
package com.galsanix.antilost.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 低功耗蓝牙的扫描、连接与读写，结果通过 BleWrapperUiCallbacks 回调到界面。
 * 回调直接在系统回调的线程上调用，界面自己用 runOnUiThread 或 Handler 回到主线程。
 */
public class BleWrapper {

	/** 客户端特征配置描述符，写入后设备才会发送通知 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** 连接后读取信号强度的间隔 */
	private static final long RSSI_UPDATE_TIME_INTERVAL = 1000;

	/**
	 * Context used to get system services and to call connectGatt; held for as long as the wrapper
	 * lives.
	 */
	private Activity mParent;
	private BleWrapperUiCallbacks mUiCallback;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;
	/**
	 * Together with mBluetoothDevice this describes the current connection; connect replaces both
	 * when the address changes, while close sets only this one to null.
	 */
	private BluetoothGatt mBluetoothGatt;
	private List<BluetoothGattService> mBluetoothGattServices;
	/**
	 * Set and cleared by the GATT callback and by close; mRssiReader stops rescheduling itself
	 * once this is false.
	 */
	private boolean mConnected = false;
	/**
	 * Uses the main looper, so RSSI polling runs on the UI thread whatever thread the GATT
	 * callback ran on.
	 */
	private Handler mTimerHandler = new Handler(Looper.getMainLooper());

	public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) {
		mParent = parent;
		mUiCallback = callback;
	}

	/**
	 * Looked up on every call instead of being cached, so the check methods work before
	 * initialize.
	 */
	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	/** 手机是否有蓝牙并支持 BLE */
	public boolean checkBleHardwareAvailable() {
		if (getAdapter() == null) {
			return false;
		}
		// Needs both an adapter and the BLE feature flag; a phone that has only classic Bluetooth
		// gets false.
		return mParent.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBtEnabled() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean initialize() {
		mBluetoothAdapter = getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Requires initialize to have returned true; otherwise mBluetoothAdapter is null and this call
	 * throws.
	 */
	public void startScanning() {
		mBluetoothAdapter.startLeScan(mDeviceFoundCallback);
	}

	public void stopScanning() {
		mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
	}

	/** 连接指定地址的设备；同一设备已有连接对象时直接重连 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Reuse path: with the same address and an existing GATT object, it reconnects through
		// that object instead of opening a second connection; mBluetoothDevice is non-null here
		// because it is assigned together with mBluetoothGatt below.
		if (mBluetoothGatt != null && address.equals(mBluetoothDevice.getAddress())) {
			return mBluetoothGatt.connect();
		}
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false asks for a direct connection attempt; the outcome arrives later in
		// onConnectionStateChange, so true here means only that the request was made.
		mBluetoothGatt = mBluetoothDevice.connectGatt(mParent, false, mBleCallback);
		return mBluetoothGatt != null;
	}

	/**
	 * Disconnects but keeps the GATT object, so a later connect with the same address reuses it;
	 * close is what releases it.
	 */
	public void diconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		// The poll is stopped first so that a pending run cannot fire after the GATT has been
		// released.
		mTimerHandler.removeCallbacks(mRssiReader);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = null;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** 发现的服务，发现之前为 null */
	public List<BluetoothGattService> getCachedServices() {
		return mBluetoothGattServices;
	}

	/** 打开或关闭特征的通知，有配置描述符时同时写入设备 */
	public boolean setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
		if (mBluetoothGatt == null) {
			return false;
		}
		boolean success = mBluetoothGatt.setCharacteristicNotification(ch, enabled);
		BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
		// The descriptor write is asynchronous and its result is not checked; the returned success
		// covers only the local setCharacteristicNotification call.
		if (success && descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
		return success;
	}

	public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) {
		if (mBluetoothGatt == null) {
			return;
		}
		// The value is set on the characteristic object and the write is queued; the outcome
		// arrives in onCharacteristicWrite as uiSuccessfulWrite or uiFailedWrite.
		ch.setValue(dataToWrite);
		mBluetoothGatt.writeCharacteristic(ch);
	}

	public void requestCharacteristicValue(BluetoothGattCharacteristic ch) {
		if (mBluetoothGatt == null) {
			return;
		}
		// The value arrives in onCharacteristicRead and reaches the UI only if the status is
		// GATT_SUCCESS.
		mBluetoothGatt.readCharacteristic(ch);
	}

	/** 连接期间每秒读一次信号强度 */
	private Runnable mRssiReader = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the loop once the device is disconnected or the
			// wrapper is closed.
			if (mBluetoothGatt == null || !mConnected) {
				return;
			}
			mBluetoothGatt.readRemoteRssi();
			// Scheduled one interval after each request is sent, not after the answer arrives.
			mTimerHandler.postDelayed(this, RSSI_UPDATE_TIME_INTERVAL);
		}
	};

	private BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Called for every advertisement received, so the same device can be reported many
			// times.
			mUiCallback.uiDeviceFound(device, rssi, scanRecord);
		}
	};

	/** 特征值按小端无符号整数解析，长度 1、2 或 4 字节 */
	private void getCharacteristicValue(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
		byte[] rawValue = ch.getValue();
		int intValue = 0;
		// Bytes are folded from last to first, so the first byte ends up lowest: for {0x34, 0x12}
		// the loop gives 0x12 and then 0x1234, which is 4660.
		for (int i = rawValue.length - 1; i >= 0; i--) {
			intValue = (intValue << 8) | (rawValue[i] & 0xff);
		}
		// The time is when the phone handled the value, formatted with a new formatter on each
		// call.
		String timestamp = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
		// strValue is made from the raw bytes with the platform default charset.
		mUiCallback.uiNewValueForCharacteristic(gatt, mBluetoothDevice, ch.getService(), ch, new String(rawValue),
				intValue, rawValue, timestamp);
	}

	private BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Order on connect: set the flag, tell the UI, start discovery, then schedule the
			// poll; removing any pending poll before posting keeps a single poll running even if
			// connected events repeat.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				mUiCallback.uiDeviceConnected(gatt, mBluetoothDevice);
				gatt.discoverServices();
				mTimerHandler.removeCallbacks(mRssiReader);
				mTimerHandler.postDelayed(mRssiReader, RSSI_UPDATE_TIME_INTERVAL);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				// Cleared so that getCachedServices returns null until the next discovery
				// succeeds.
				mBluetoothGattServices = null;
				mTimerHandler.removeCallbacks(mRssiReader);
				mUiCallback.uiDeviceDisconnected(gatt, mBluetoothDevice);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On failure nothing is reported and the cached list keeps its previous value, which
			// is null after a disconnect.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mBluetoothGattServices = gatt.getServices();
				mUiCallback.uiAvailableServices(gatt, mBluetoothDevice, mBluetoothGattServices);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				getCharacteristicValue(gatt, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// A notification produces two callbacks: first the decoded value, then
			// uiGotNotification.
			getCharacteristicValue(gatt, characteristic);
			mUiCallback.uiGotNotification(gatt, mBluetoothDevice, characteristic.getService(), characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mUiCallback.uiSuccessfulWrite(gatt, mBluetoothDevice, characteristic.getService(), characteristic,
						"写入成功");
			} else {
				mUiCallback.uiFailedWrite(gatt, mBluetoothDevice, characteristic.getService(), characteristic,
						"写入失败: " + status);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mUiCallback.uiNewRssiAvailable(gatt, mBluetoothDevice, rssi);
			}
		}
	};
}
