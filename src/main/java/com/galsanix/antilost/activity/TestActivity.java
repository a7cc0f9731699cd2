/*
 * Runs a short-lived Bluetooth screen that makes sure the adapter is on, listens for Bluetooth
 * broadcasts, and tries to connect the first bonded device whose name contains "HMD" over the A2DP
 * and headset profiles. onCreate calls checkBluetooth, then checkDevice, which registers
 * mReceiver, then initData, which picks the device and posts message 113 after 300 ms. The handler
 * answers 113 by requesting both profile proxies, and mProfileServiceListener issues the connect
 * calls when each proxy arrives. Meanwhile mReceiver tracks connection state to vibrate on a
 * disconnect, bonds newly found HMD devices and records a connected HMD name in MyApplication. A
 * timer finishes the activity 2400 ms after creation, and onDestroy unregisters the receiver and
 * closes the proxies.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.util.CommonUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class TestActivity extends BaseActivity {

	TextView textView;
	Bitmap img_voice, img_voicered;
	BluetoothGatt bluetoothGatt;
	// Set false in checkDevice and true when message 113 is handled or a connection is seen
	// through the A2DP proxy or an ACL broadcast.
	boolean IsStart;
	private long soundTime = 0;
	private long startTime = 0;
	private boolean flagOnResumePlay = true;
	private boolean flagSoundLoop = false;
	private SoundPool soundPool;
	BluetoothSocket socket;
	Timer timer;
	int sourceid = -1;
	int sourceid_loop = -1;
	BluetoothDevice mHMDDevice;
	// One-shot switch shared by all instances: when true, mReceiver drops the next broadcast it
	// gets and clears the flag.
	public static boolean closeBluetooth = false;
	List<Integer> mSourceidLoopList;
	List<Integer> mSourceidList;
	BluetoothDevice mBluetoothDevice;
	BluetoothHeadset mHeadsetProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_test);
		startTime = new Date().getTime();
		// Publishes this instance as MyApplication.mainActivity; onResume repeats this so the
		// reference follows the activity back to the front.
		MyApplication.mainActivity = this;
		mSourceidLoopList = new LinkedList<Integer>();
		mSourceidList = new LinkedList<Integer>();
		checkBluetooth();
		// Without a Bluetooth adapter the activity has finished and sets up nothing more.
		if (isFinishing()) {
			return;
		}
		checkDevice();
		initData();

		// The TimerTask runs on the timer's own thread and closes the activity 2400 ms after
		// creation, whatever the connection progress. That leaves about 2.1 s after the 300 ms
		// trigger for message 113.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		}, 2400);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 接受蓝牙授权结果
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void checkBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			// enable() only starts switching the adapter on and returns before it is ready. The
			// later ACTION_STATE_CHANGED broadcast reaches mReceiver.
			mBluetoothAdapter.enable(); // 强制开启蓝牙
		}
	}

	private void checkDevice() {

		// 先取得本地蓝牙适配器
		adapter = BluetoothAdapter.getDefaultAdapter();
		IsStart = false;
		device = null;
		filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		// 断开连接
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// 搜索完成
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// 配对确认蓝牙
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// 蓝牙配对状态改变
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// 搜索BLUETOOTH设备
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		// 请求断开
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		// 状态改变
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 耳机连接
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// The priority only affects where this receiver sits when an ordered broadcast is
		// delivered.
		filter.setPriority(998);
		// Registered on every onCreate that gets past checkBluetooth, and paired with the
		// unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, filter);
	}

	private void initData() {
		// 取得所有已经匹配的蓝牙列表
		Set<BluetoothDevice> devices = adapter.getBondedDevices();

		// 查找名称包含HMD的设备
		for (BluetoothDevice device : devices) {
			Log.i("已经配对的蓝牙设备名称", "----device.getName---" + device.getName());
			// getName can return null for a bonded device, hence the check. The loop stops at the
			// first match, so with several HMD devices the first in set iteration order wins, and
			// with none mHMDDevice stays null.
			if (device.getName() != null && device.getName().contains("HMD")) {
				mHMDDevice = device;
				mHMDDevice.getAddress();
				break;
			}
		}

		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				flagOnResumePlay = false;
				// The delayed post goes through handler, so the profile-proxy requests run on the
				// main thread rather than on the timer thread.
				handler.sendEmptyMessage(113);
			}
		}, 300);
	}

	// 解除配对
	private void unpairDevice(BluetoothDevice device) {
		try {
			// removeBond is reached by reflection, so a missing method or a failing call only
			// produces a log entry.
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Log.e("移除已经配对的设备====失败", e.getMessage());
		}
	}

	// 创建配对
	private void createDevice(BluetoothDevice device) {
		try {
			Method createBondMethod = device.getClass().getMethod("createBond");
			// When createBond reports false, message 113 is posted again after 200 ms, which
			// closes and re-requests both profile proxies.
			Boolean returnValue = (Boolean) createBondMethod.invoke(device);
			if (!returnValue) {
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(113);
					}
				}, 200);
			}

		} catch (Exception e) {
			Log.e("移除已经配对的设备====失败", e.getMessage());
		}
	}

	// Built during construction on the main thread, so it is bound to the main looper. Only what
	// 113 acts; codes 1, 2, 114 and 116, sent elsewhere in this class, fall to default and do
	// nothing.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e("+++++++++TestActivtiy++++++++++", "---msg.what---" + msg.what);
			Log.e("+++++++++TestActivtiy++++++++++", "---msg.what---" + msg.what);
			Log.e("+++++++++TestActivtiy++++++++++", "---msg.what---" + msg.what);
			Log.e("+++++++++TestActivtiy++++++++++", "---msg.what---" + msg.what);
			switch (msg.what) {

			case 113:
				IsStart = true;
				// Both proxies report to the same listener, and onServiceConnected tells them
				// apart by the profile argument. The proxies from an earlier 113 are closed first.
				adapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProxy);
				adapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
				adapter.getProfileProxy(getApplicationContext(), mProfileServiceListener, BluetoothProfile.A2DP);
				adapter.getProfileProxy(getApplicationContext(), mProfileServiceListener, BluetoothProfile.HEADSET);
				break;
			default:
				break;
			}
		};
	};

	Message message;
	BluetoothDevice device;
	IntentFilter filter;
	BluetoothGattCallback bluetoothGattCallback;
	private static BluetoothAdapter adapter;

	BluetoothA2dp mBluetoothA2dp;

	BluetoothA2dp mA2dpProxy;

	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceDisconnected(int profile) {

		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.v("---service--service-", "onServiceConnected");
			switch (profile) {
			case BluetoothProfile.A2DP:

				Log.i("--mProfileServiceListener--", "BluetoothProfile.A2DP");

				mA2dpProxy = (BluetoothA2dp) proxy;
				// If the proxy reports mHMDDevice as not connected, the proxy's
				// connect(BluetoothDevice) is invoked by reflection. Any reflection failure is
				// printed and the case simply ends.
				if (mA2dpProxy.getConnectionState(mHMDDevice) != BluetoothProfile.STATE_CONNECTED) {

					try {
						mA2dpProxy.getClass().getMethod("connect", BluetoothDevice.class).invoke(mA2dpProxy, mHMDDevice);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				break;

			case BluetoothProfile.HEADSET:

				Log.i("--mProfileServiceListener--", "BluetoothProfile.HEADSET");

				mHeadsetProxy = (BluetoothHeadset) proxy;
				if (mHeadsetProxy.getConnectionState(mHMDDevice) != BluetoothProfile.STATE_CONNECTED) {

					try {
						mHeadsetProxy.getClass().getMethod("connect", BluetoothDevice.class).invoke(mHeadsetProxy, mHMDDevice);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				break;

			}
			// mBluetoothA2dp is the same proxy just stored in mA2dpProxy. Only the first connected
			// device is inspected, and a state of connected or disconnected posts code 2 or 1.
			if (profile == BluetoothProfile.A2DP) {
				mBluetoothA2dp = (BluetoothA2dp) proxy;

				List<BluetoothDevice> deviceList = mBluetoothA2dp.getConnectedDevices();
				if (deviceList.size() > 0) {
					mBluetoothDevice = deviceList.get(0);
					int state = mBluetoothA2dp.getConnectionState(mBluetoothDevice);
					if (state == BluetoothProfile.STATE_CONNECTED) {
						SimpleDateFormat df = new SimpleDateFormat(
								"HH:mm:ss  耳机状态   ");
						String strmsg = df.format(System.currentTimeMillis()) + ":" + ":蓝牙已连接设备";
						
						// 发送完成信息
						handler.sendEmptyMessage(2);
						IsStart = true;

						Log.e("--service--", "蓝牙已经连接  ：" + state);
						Log.e("--service--", "蓝牙已经连接  ：" + state);
					} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
						SimpleDateFormat df = new SimpleDateFormat(
								"HH:mm:ss  耳机状态   ");
						String strmsg = df.format(System.currentTimeMillis()) + ":" + ":蓝牙已断开设备";
						Log.e("--service--", "蓝牙已经断开  ：" + state);
						Log.e("--service--", "蓝牙已经断开  ：" + state);
						handler.sendEmptyMessage(1);
					}
				}
			}
		}
	};

	// Last state seen from ACTION_CONNECTION_STATE_CHANGED. It starts at 2, the value of
	// BluetoothAdapter.STATE_CONNECTED, so the first disconnect after start raises the alert.
	int connectStateFlag = 2;

	// 蓝牙匹配,连接,状态改变BROADCAST接收器
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (closeBluetooth) {
				closeBluetooth = false;
				return;
			}
			String action = intent.getAction();

			Bundle bd = intent.getExtras();
			// Debug dump of the device and every extra. A broadcast with no device extra or no
			// extras throws here, and the exception only skips the dump.
			try {
				BluetoothDevice bl = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.e("---device---" + bl.getName(), "----address----" + bl.getAddress());

				Iterator<String> iter = bd.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Log.w("----监听蓝牙设备状态广播----", " key -- " + key + " --value-- " + bd.get(key));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("---广播---intent.getType()--" + intent.getType(), "----mReceiver---action--名称--" + action);
			if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {

				Bundle bd1 = intent.getExtras();
				try {

					if (bd1.containsKey(BluetoothAdapter.EXTRA_CONNECTION_STATE)) {

						// The state extra is stored boxed, so it is read as an Integer and
						// unboxed.
						int connectState = (Integer) bd1.get(BluetoothAdapter.EXTRA_CONNECTION_STATE);

						Log.e("^^^^^^^^^广播---蓝牙设备已经断开^^^^^^^^", "--connectState--" + connectState);

						try {
							BluetoothDevice bl1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							Log.e("+++++++######广播#########++++++++", "---device.getName()----" + bl1.getName());
						} catch (Exception e) {
							e.printStackTrace();
						}

						switch (connectState) {
						case BluetoothAdapter.STATE_CONNECTED:
							// A connection is recorded, and code 116 is posted after one second.
							connectStateFlag = BluetoothAdapter.STATE_CONNECTED;

							new Timer().schedule(new TimerTask() {

								@Override
								public void run() {
									handler.sendEmptyMessage(116);
								}
							}, 1000);

							break;
						case BluetoothAdapter.STATE_DISCONNECTED:
							// An alert (code 114 plus CommonUtils.Vibrate with 1000) fires only if
							// the previous state was not connecting. For example, after connecting
							// (1) then disconnected (0), the flag is 1 and nothing fires; a later
							// disconnected finds 0 and alerts.
							if (connectStateFlag != BluetoothAdapter.STATE_CONNECTING) {

								// 触摸手机振动

								handler.sendEmptyMessage(114);

								CommonUtils.Vibrate(TestActivity.this, 1000);

								AnimationUtils.loadAnimation(TestActivity.this, R.anim.shake_x);
							}
							connectStateFlag = BluetoothAdapter.STATE_DISCONNECTED;
							break;
						case BluetoothAdapter.STATE_CONNECTING:
							connectStateFlag = BluetoothAdapter.STATE_CONNECTING;
							break;
						case BluetoothAdapter.STATE_DISCONNECTING:
							break;

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Read once for the branches below. It is null for adapter-level broadcasts that carry
			// no device, which the try blocks below absorb.
			BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// 找到设备
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {

				try {

					// 自动配对
					String foundName = bluetoothDevice.getName();
					// Only unbonded devices whose name contains "HMD" are bonded. The device is
					// looked up again by address through the adapter, and createBond is called by
					// reflection; any exception is printed.
					if (foundName != null && foundName.contains("HMD")
							&& bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
						bluetoothDevice = adapter.getRemoteDevice(bluetoothDevice.getAddress());
						Method createBondMethod = bluetoothDevice.getClass().getMethod("createBond");
						Boolean returnValue = (Boolean) createBondMethod.invoke(bluetoothDevice);

						if (returnValue) {
							String blueToothInfo = bluetoothDevice.getName() + ":" + "蓝牙已成功配对";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss     ");
				String strmsg = df.format(System.currentTimeMillis()) + ":" + bluetoothDevice.getName() + ":蓝牙已连接设备";
				// 发送完成信息
				handler.sendEmptyMessage(2);
				// Any ACL connection marks IsStart and posts code 2, whatever the device's name.
				IsStart = true;
				// 获取蓝牙名称
				try {
					// A null name throws here and is caught, so the name is stored in
					// MyApplication only when it is present and contains "HMD".
					if (bluetoothDevice.getName().contains("HMD")) {
						MyApplication.instance.setBluetoothDeviceName(bluetoothDevice.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("---广播--3-", "-----" + strmsg);
			}

		}
	};

	// socket.connect() blocks until the link is up or an IOException is thrown, so this runnable
	// belongs on a background thread. On failure the exception is printed and socket keeps the
	// unconnected object.
	private Runnable mConnectRunnable = new Runnable() {

		@Override
		public void run() {
			Log.e("mConnectRunnable--设备名称--" + mHMDDevice.getName(), "---socket连接 开始---");
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			try {
				socket = mHMDDevice.createRfcommSocketToServiceRecord(uuid);
				socket.connect();

				Log.e("mConnectRunnable--设备名称--" + mHMDDevice.getName(), "---socket连接成功---");
			} catch (IOException e) {
				e.printStackTrace();

			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// Set for every key, not only back; onResume decides when it is cleared.
		flagOnkeyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed by returning true, so the activity is sent behind the home screen
			// instead of being finished by the default back handling.
			this.moveTaskToBack(true); // 模拟按下Home键,程序变为后台任务
			// 跳入桌面
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(mHomeIntent);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, and that exception is
		// caught here, so the proxies are then left as they are.
		try {
			unregisterReceiver(mReceiver);
			adapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProxy);
			adapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	private boolean flagOnkeyDown;

	@Override
	protected void onResume() {
		super.onResume();

		MyApplication.mainActivity = this;

		// activityName must not be null here. A name longer than two characters is reset to empty;
		// otherwise any pending key-press flag is cleared.
		if (MyApplication.activityName.length() > 2) {
			MyApplication.activityName = "";
		} else {

			if (flagOnkeyDown) {
				flagOnkeyDown = false;

			}
		}

	}
}
