/*
 * Runs the main screen, which watches a paired Bluetooth device and raises alarms when its
 * connection drops. onCreate checks for an adapter, registers a broadcast receiver for connection
 * events and picks the first bonded device whose name contains "HMD". It then asks for A2DP and
 * headset profile proxies through a main-thread Handler. The profile listener, the receiver and
 * several Timer tasks all report through handler message codes. The Handler updates the status
 * icon and text, vibrates, shakes the icon and starts one-shot or looping sounds through
 * SoundPoolControl. Every sound id played is recorded so that stopSound can stop it later, and the
 * timing fields gate how often an alarm can fire.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.toolbox.NetworkImageView;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.audio.SoundPoolControl;
import com.galsanix.antilost.util.CommonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" }) public class MainPageActivity extends BaseActivity {
	TextView textView;
	@InjectView(R.id.btn_test_close) Button btnTestClose;
	@InjectView(R.id.iv_look_map) ImageView ivLookMap;
	@InjectView(R.id.tv_titel) TextView tvTitel;
	@InjectView(R.id.iv_setting) ImageView ivSetting;
	@InjectView(R.id.iv_online_state) ImageView ivOnlineState;
	@InjectView(R.id.tv_online_state) TextView tvOnlineState;
	@InjectView(R.id.niv_avatar) NetworkImageView nivAvatar;
	// This field is static and is reassigned by checkDevice and by a long press. initData, the
	// Handler, onMyClick and onDestroy all read it.
	private static BluetoothAdapter adapter;
	// While this is true, the next broadcast of any action only shows "not connected" and then
	// clears the flag again.
	public static boolean closeBluetooth = false;
	BluetoothDevice device;
	BluetoothSocket socket;
	BluetoothGatt bluetoothGatt;
	BluetoothDevice mHMDDevice;
	IntentFilter filter;
	BluetoothGattCallback bluetoothGattCallback;
	Bitmap img_voice;
	Bitmap img_voicered;
	Message message;
	BluetoothA2dp mBluetoothA2dp;
	// Member fields
	BluetoothA2dp mA2dpProxy;
	BluetoothHeadset mHeadsetProxy;
	BluetoothDevice mBluetoothDevice;
	boolean IsStart;
	Timer timer;
	private SoundPool soundPool;
	/** 声音播放更新时间 **/
	private long soundTime = 0;
	// Message 112 raises an alarm only once at least 30000 ms have passed since this time. A long
	// press sets it to 0 so that this check passes at once.
	private long startTime = 0;
	// When this is false, the next message 112 that passes the time checks plays nothing and only
	// sets the flag back to true.
	private boolean flagOnResumePlay = true;
	SoundPoolControl soundPoolControl;
	/** 返回键 为在home键返回主界面开始 为true 是在手机桌面 为false是和菜单键一样在手机设置中启动本应用 **/
	private boolean flagOnkeyDown;
	private boolean flagSoundLoop = false;
	// The value stays -1 until a sound has been started.
	int sourceid = -1;
	int sourceid_loop = -1;

	/** 断开提示音 alarm8 的id **/
	List<Integer> mSourceidList;
	/** alarm_loop 循环报警音的id **/
	List<Integer> mSourceidLoopList;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Date date = new Date();
		startTime = date.getTime();
		// This call must come after setContentView, because the injector looks the views up in
		// that layout.
		ButterKnife.inject(this);
		MyApplication.mainActivity = this;
		// Both lists are created here because stopSound loops over them without a null check.
		mSourceidLoopList = new LinkedList<Integer>();
		mSourceidList = new LinkedList<Integer>();


		checkBluetooth();
		// Without a Bluetooth adapter the page has finished and sets up nothing more.
		if (isFinishing()) {
			return;
		}
		// checkDevice assigns the static adapter field, and initData then reads bonded devices
		// from it, so this order matters.
		checkDevice();
		initData();

	}


	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled. Its result code decides which toast appears.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 检查本机是否支持蓝牙
	 */
	private void checkBluetooth() {
		BluetoothAdapter mBluetoothAdapter;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			// enable() does not wait for the adapter to finish turning on.
			mBluetoothAdapter.enable();
		}
	}

	/** 检查设备状态并初始化 **/
	private void checkDevice() {

		textView = tvTitel;
		// 获取默认蓝牙适配器
		adapter = BluetoothAdapter.getDefaultAdapter();
		IsStart = false;
		device = null;
		// The same SoundPoolControl is kept when a long press calls checkDevice again.
		if (soundPoolControl == null) {
			soundPoolControl = new SoundPoolControl();
		}

		filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 蓝牙设备断开广播
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 蓝牙搜索结束广播
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);// 蓝牙配对请求广播
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 蓝牙设备状态改变广播
		filter.addAction(BluetoothDevice.ACTION_FOUND);// 蓝牙设备找到广播
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 蓝牙连接状态改变广播
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

		filter.setPriority(998);// 设置优先级
		// Unregistered in onDestroy, and by a long press before it registers it again.
		registerReceiver(mReceiver, filter);
	}

	private void initData() {
		// 得到已经配对的蓝牙设备名称
		Set<BluetoothDevice> device_paired = adapter.getBondedDevices();
		// The loop stops at the first bonded device whose name contains "HMD". If no device
		// matches, mHMDDevice stays null, and the profile listener queries and connects with that
		// null value.
		for (BluetoothDevice device : device_paired) {
			Log.i("已经配对的蓝牙设备名称", "----device.getName---" + device.getName());
			if (device.getName() != null && device.getName().contains("HMD")) {
				mHMDDevice = device;
				String deviceAddress = mHMDDevice.getAddress();
				break;
			}
		}

		tvTitel.setText("Mascot Smart");
		tvOnlineState.setText("未连接");
		ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);

		// The avatar shows the default image until the URL loads and the error image if loading
		// fails. It uses the application's shared image loader.
		nivAvatar.setDefaultImageResId(R.drawable.iv_user_avatar);
		nivAvatar.setErrorImageResId(R.drawable.iv_user_avatar);
		String avatarPic = "http://2sdsfw23.xdf";

		nivAvatar.setImageUrl(avatarPic, MyApplication.mImageLoader);
		Toast.makeText(this, "搜索设备中...", Toast.LENGTH_SHORT).show();

		// After 300 ms this runs on the timer thread. It clears flagOnResumePlay and posts 113,
		// which asks for the profile proxies on the main thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override public void run() {
				flagOnResumePlay = false;
				handler.sendEmptyMessage(113);
			}
		}, 300);
		ivOnlineState.setOnLongClickListener(new View.OnLongClickListener() {

			@Override public boolean onLongClick(View v) {
				// The long press only acts while the status text still shows "not connected".
				if (tvOnlineState.getText().toString().contains("未连接")) {
					// Example: at 1200 ms after the press, message 112 sees now minus 0, which is
					// at least 30000. flagOnResumePlay is true, so the alarm plays unless another
					// sound started within the previous 2000 ms.
					startTime = 0;
					flagOnResumePlay = true;
					Toast.makeText(MainPageActivity.this, "搜索设备中...", Toast.LENGTH_LONG).show();
					adapter = BluetoothAdapter.getDefaultAdapter();
					handler.sendEmptyMessage(113);
					checkBluetooth();
					unregisterReceiver(mReceiver);
					checkDevice();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override public void run() {
							handler.sendEmptyMessage(112);
						}
					}, 1200);

					// TestActivity opens on every long press that passes the status check.
					Intent intent = new Intent();
					intent.setClass(MainPageActivity.this, TestActivity.class);
					startActivity(intent);
				}

				return true;
			}
		});
	}

	/**
	 * 移除已经配对的设备
	 *
	 * @param device
	 */
	private void unpairDevice(BluetoothDevice device) {
		// Calls the device's removeBond method by reflection. Any failure is only logged.
		try {
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Log.e("移除已经配对的设备====失败", e.getMessage());
		}
	}

	/**
	 * 配对设备
	 *
	 * @param device
	 */
	private void createDevice(BluetoothDevice device) {

		try {
			// createBond is invoked by reflection. A true result shows a success toast. A false
			// result shows a hint and requests the proxies again after 200 ms.
			Method createBondMethod = device.getClass().getMethod("createBond");
			Boolean returnValue = (Boolean) createBondMethod.invoke(device);

			if (returnValue) {
				Toast.makeText(this, "配对成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请在手机设置中连接蓝牙设备", Toast.LENGTH_LONG).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override public void run() {
						handler.sendEmptyMessage(113);
					}
				}, 200);

			}
		} catch (Exception e) {
			Log.e("移除已经配对的设备====失败", e.getMessage());
		}
	}

	@OnClick({ R.id.niv_avatar, R.id.iv_setting, R.id.iv_online_state, R.id.iv_look_map,
					R.id.btn_test_close }) public void onMyClick(
					View v) {
		// The injector routes all five clickable views here, and the view id picks the action.
		switch (v.getId()) {
			// 头像设置个人信息
			case R.id.niv_avatar:
				Intent intent = new Intent();
				intent.setClass(this, MyInfoActivity.class);
				startActivity(intent);
				break;


			case R.id.iv_setting:

				Intent intent2 = new Intent();
				intent2.setClass(this, SettingActivity.class);
				startActivity(intent2);
				break;
			case R.id.iv_online_state:
				// Tapping the status icon silences every recorded alarm sound.
				stopSound();

				break;

			case R.id.btn_test_close:
				// This turns the adapter off without checking its state first.
				adapter.disable();
				break;
			case R.id.iv_look_map:

				Intent intent3=new Intent();
				intent3.setClass(this, BaiduMapActivity.class);
				startActivity(intent3);

				break;

		}
	}

	// Both getProfileProxy calls in message 113 report here, once per profile. The profile
	// argument tells them apart.
	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
		// 蓝牙配置文件代理连接时调用
		@Override public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.v("---service--service-", "onServiceConnected");
			if (profile == BluetoothProfile.HEADSET) {
				Log.i("--mProfileServiceListener--", "BluetoothProfile.HEADSET");
				mHeadsetProxy = (BluetoothHeadset) proxy;

				// If mHMDDevice is not already connected on this profile, the hidden connect
				// method is called by reflection. Reflection errors are printed and otherwise
				// ignored.
				if (mHeadsetProxy.getConnectionState(mHMDDevice) == BluetoothHeadset.STATE_CONNECTED) {

				} else {
					try {
						Method connect = mHeadsetProxy.getClass().getMethod("connect", BluetoothDevice.class);
						connect.invoke(mHeadsetProxy, mHMDDevice);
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
			} else if (profile == BluetoothProfile.A2DP) {
				Log.i("--mProfileServiceListener--", "BluetoothProfile.A2DP");
				mA2dpProxy = (BluetoothA2dp) proxy;
				if (mA2dpProxy.getConnectionState(mHMDDevice) == BluetoothA2dp.STATE_CONNECTED) {

				} else {
					try {
						Method connect = mA2dpProxy.getClass().getMethod("connect", BluetoothDevice.class);
						connect.invoke(mA2dpProxy, mHMDDevice);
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
			}
			// This check runs after the connect attempt above. It looks at the first device A2DP
			// reports as connected, which need not be mHMDDevice.
			if (profile == BluetoothProfile.A2DP) {

				mBluetoothA2dp = (BluetoothA2dp) proxy;

				List<BluetoothDevice> deviceList = mBluetoothA2dp.getConnectedDevices();

				if (deviceList.size() > 0) {

					mBluetoothDevice = deviceList.get(0);

					int state = mBluetoothA2dp.getConnectionState(mBluetoothDevice);

					// 已连接
					if (state == BluetoothProfile.STATE_CONNECTED) {
						SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss  耳机状态   ");

						StringBuilder sb = new StringBuilder(formatter.format(System.currentTimeMillis())).append(":")
										.append(":蓝牙已连接设备");
						handler.sendEmptyMessage(2);
						IsStart = true;
						Log.e("--service--", "蓝牙已经连接  ：" + state);
						Log.e("--service--", "蓝牙已经连接  ：" + state);

						// The icon and text changes are posted with runOnUiThread so that they
						// happen on the main thread.
						runOnUiThread(new Runnable() {

							@Override public void run() {
								ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_online_state);
								tvOnlineState.setText("状态正常");
							}
						});

						// The one-shot sound is stopped first. stopSound then stops the loop sound
						// and every recorded id.
						soundPoolControl.stopSoundPool(sourceid);
						// 停止报警
						stopSound();


					} else if (state == BluetoothProfile.STATE_DISCONNECTED) {

						SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss  耳机状态   ");

						StringBuilder sb = new StringBuilder(formatter.format(System.currentTimeMillis())).append(":")
										.append(":蓝牙已断开设备");
						Log.e("--service--", "蓝牙已经断开  ：" + state);
						Log.e("--service--", "蓝牙已经断开  ：" + state);
						// Message 1 records the current one-shot id and schedules message 112 to
						// arrive 200 ms later.
						handler.sendEmptyMessage(1);
					}
				}
			}
		}

		@Override public void onServiceDisconnected(int profile) {
		}
	};

	// 创建自定义Handler对象，并绑定到主线程的Looper上
	Handler handler = new Handler() {

		// The Handler is created at field initialisation on the main thread, so every case here
		// runs on that thread, including messages sent from Timer threads.
		@Override public void handleMessage(Message msg) {
			// 更新UI操作
			Log.e("+++++++++++++++++++++++", "---msg.what---" + msg.what);
			switch (msg.what) {

				case 1:
					if (mSourceidList == null) {
						mSourceidList = new LinkedList<Integer>();
						mSourceidList.add(sourceid);
					} else {
						mSourceidList.add(sourceid);
					}
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override public void run() {
							handler.sendEmptyMessage(112);
						}
					}, 200);
					break;
				case 112:
					Date date = new Date();

					// Example: with startTime at 10000 and now at 45000, the difference is 35000,
					// which passes the first check. If soundTime is 44000, the gap is only 1000,
					// which is not above 2000, so nothing happens.
					if (date.getTime() - startTime >= 30000 && date.getTime() - soundTime > 2000) {
						if (flagOnResumePlay) {
							ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);
							tvOnlineState.setText("未连接");
							Animation anim = AnimationUtils.loadAnimation(MainPageActivity.this, R.anim.shake_x);
							ivOnlineState.startAnimation(anim);
							// 震动1秒
							CommonUtils.Vibrate(MainPageActivity.this, 1000);
							// The returned id is kept in sourceid, and soundTime restarts the 2000
							// ms gap.
							sourceid = soundPoolControl.starSoundPool(MainPageActivity.this, R.raw.alarm8, 0);
							soundTime = new Date().getTime();
						} else {
							flagOnResumePlay = true;
						}
					}
					break;
				// Both proxies report through mProfileServiceListener. The proxies from an
				// earlier 113 are closed first.
				case 113:
					IsStart = true;
					adapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProxy);
					adapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
					adapter.getProfileProxy(getApplicationContext(), mProfileServiceListener,
									BluetoothProfile.A2DP);
					adapter.getProfileProxy(getApplicationContext(), mProfileServiceListener,
									BluetoothProfile.HEADSET);
					break;
				case 114:
					/** 循环播放报警声音 **/
					try {
						// The previous loop id is stopped and removed before a new loop sound
						// starts. Each new id is appended to mSourceidLoopList so that stopSound
						// can reach it.
						soundPoolControl.stopSoundPool(sourceid_loop);

						soundPoolControl.removeSoundPool(sourceid_loop);

						sourceid_loop = soundPoolControl.starSoundPool(MainPageActivity.this, R.raw.alarm_loop, -1);
						Log.i("-114---循环播放id--114--", "--sourceid_loop--" + sourceid_loop);

						if (mSourceidLoopList != null) {
							mSourceidLoopList.add(sourceid_loop);
						} else {
							mSourceidLoopList = new LinkedList<Integer>();
							mSourceidLoopList.add(sourceid_loop);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.e("---sourceid_loop----", "  ==  " + sourceid_loop);
					Log.i("---Handler--114---", "----报警循环播放----");
					break;
				// Message 116 arrives 1000 ms after a connected broadcast. It silences the alarms
				// and shows the normal status.
				case 116:// 蓝牙连接正常
					stopSound();
					ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_online_state);
					tvOnlineState.setText("状态正常");
					break;

				default:
					break;
			}
		}
	};
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			// In this branch the action is not inspected at all.
			if (closeBluetooth) {
				tvOnlineState.setText("未连接");
				ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);
				closeBluetooth = false;
			} else {
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				try {
					// Adapter-level actions carry no device, and some intents carry no extras. The
					// resulting null access is caught here, so this logging is simply skipped.
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.e("---device---" + device.getName(), "----address----" + device.getAddress());
					Set<String> key = bundle.keySet();
					for (String k : key) {
						Log.w("----监听蓝牙设备状态广播----", " key -- " + k + " --value-- " + bundle.get(k));
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				Log.i("---广播---intent.getType()--" + intent.getType(), "----mReceiver---action--名称--" + action);

				// connectStateFlag keeps the last adapter connection state.
				if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
					bundle = intent.getExtras();
					int connectState;
					try {
						if (bundle.containsKey(BluetoothAdapter.EXTRA_CONNECTION_STATE)) {

							connectState = (Integer) bundle.get(BluetoothAdapter.EXTRA_CONNECTION_STATE);
							Log.e("广播---ACTION_CONNECTION_STATE_CHANGED：：：", "--connectState--" + connectState);
							try {
								BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
								Log.e("广播---ACTION_CONNECTION_STATE_CHANGED：：：", "---device.getName()----" + device.getName());
							} catch (Exception e) {
								e.printStackTrace();
							}
							switch (connectState) {
								// If no connected broadcast has arrived after 2000 ms, a toast
								// tells the user to connect in system settings. The flag is set
								// only after the timer is scheduled.
								case BluetoothAdapter.STATE_CONNECTING:
									Timer timer2 = new Timer();
									timer2.schedule(new TimerTask() {

										@Override public void run() {
											if (connectStateFlag != BluetoothAdapter.STATE_CONNECTED) {
												runOnUiThread(new Runnable() {

													@Override public void run() {
														Toast.makeText(MainPageActivity.this, "请在手机设置中连接蓝牙设备", Toast.LENGTH_SHORT)
																		.show();
													}
												});

											}
										}
									}, 2000);
									connectStateFlag = BluetoothAdapter.STATE_CONNECTING;
									break;
								case BluetoothAdapter.STATE_CONNECTED:
									connectStateFlag = BluetoothAdapter.STATE_CONNECTED;
									// 停止播放
									Timer timer1 = new Timer();
									timer1.schedule(new TimerTask() {

										@Override public void run() {
											handler.sendEmptyMessage(116);

										}
									}, 1000);

									break;
								case BluetoothAdapter.STATE_DISCONNECTED:
									// The existing sounds are stopped before a new loop sound may
									// start. Example: going CONNECTING then DISCONNECTED gives no
									// looping alarm, while going CONNECTED then DISCONNECTED posts
									// 114, vibrates and shakes the icon.
									stopSound();
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {

										@Override public void run() {
											if (connectStateFlag != BluetoothAdapter.STATE_CONNECTED) {
												runOnUiThread(new Runnable() {

													@Override public void run() {
														Toast.makeText(MainPageActivity.this, "请在手机设置中连接蓝牙设备", Toast.LENGTH_SHORT)
																		.show();
													}
												});

											}
										}
									}, 2000);
									// 上一个状态不是连接中时才循环报警
									if (connectStateFlag != BluetoothAdapter.STATE_CONNECTING) {
										handler.sendEmptyMessage(114);
										CommonUtils.Vibrate(MainPageActivity.this, 1000);
										Animation anim = AnimationUtils.loadAnimation(MainPageActivity.this,
														R.anim.shake_x);
										ivOnlineState.startAnimation(anim);
									}
									connectStateFlag = BluetoothAdapter.STATE_DISCONNECTED;
									ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);
									tvOnlineState.setText("未连接");
									break;

								default:
									break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}


				// The device extra is read again here. Each action check below compares the action
				// first, so for any other action the device is never dereferenced.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Tries to bond with a discovered device whose name contains "HMD". The result is not
				// used.
				if (action.equals(BluetoothDevice.ACTION_FOUND) && device.getName() != null
								&& device.getName().contains("HMD")) {// 查找可用监听广播
					try {
						// The device is looked up again by its address before createBond is
						// invoked on it by reflection.
						device = adapter.getRemoteDevice(device.getAddress());
						Method createBondMethod = device.getClass().getMethod("createBond");
						Boolean returnValue = (Boolean) createBondMethod.invoke(device);
						if (returnValue) {
							StringBuilder MyInfo = new StringBuilder();
							MyInfo.append(device.getName()).append(":蓝牙已成功配对");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only a device whose name contains "HMD" marks the status as normal and has its
				// name stored on the application instance.
				if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {// 连接监听广播
					try {
						String deviceName = device.getName();

						if (deviceName.contains("HMD")) {

							handler.sendEmptyMessage(2);
							IsStart = true;

							ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_online_state);
							tvOnlineState.setText("状态正常");
							MyApplication.instance.setBluetoothDeviceName(device.getName());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i("---广播--ACTION_ACL_CONNECTED-", "-----" + device.getName());
				}

			}

		}
	};

	// If unregistering throws, stopSound and closing the proxies are skipped.
	@Override protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
			stopSound();
			// The proxies obtained in message 113 are closed here.
			adapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProxy);
			adapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 停止播报报警声音 */
	private void stopSound() {
		// The current loop and one-shot ids are stopped first. Then every id recorded in both
		// lists is stopped and removed. The lists are not cleared, so later calls go over the same
		// ids again.
		soundPoolControl.stopSoundPool(sourceid_loop);
		soundPoolControl.stopSoundPool(sourceid);

		for (int id : mSourceidList) {
			soundPoolControl.stopSoundPool(id);
			soundPoolControl.removeSoundPool(id);
		}
		for (int id : mSourceidLoopList) {
			soundPoolControl.stopSoundPool(id);
			soundPoolControl.removeSoundPool(id);
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		flagOnkeyDown = true;
		boolean flag = true;
		// The back key sends the task to the background and opens the home screen instead of
		// finishing the activity. The receiver therefore stays registered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			moveTaskToBack(flag);
			Intent lHomeIntent = new Intent(Intent.ACTION_MAIN);
			lHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lHomeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(lHomeIntent);
			return flag;
		} else {
			flag = super.onKeyDown(keyCode, event);

		}
		return flag;
	}

	// Starts at connected, so the first disconnect broadcast starts the looping alarm.
	int connectStateFlag = BluetoothAdapter.STATE_CONNECTED;

	@Override protected void onResume() {
		super.onResume();
		MyApplication.mainActivity = this;
		// A stored activity name longer than two characters is cleared. Otherwise a flag set by an
		// earlier key press is reset.
		if (MyApplication.activityName.length() > 2) {
			MyApplication.activityName = "";
		} else if (flagOnkeyDown) {
			flagOnkeyDown = false;
		}
	}

}
