/*
 * Runs the main screen of a Bluetooth LE anti-loss tag. It scans for the tag by name, connects and
 * subscribes to notifications. It then sounds a looping alarm on the phone when the link drops,
 * when the averaged signal strength crosses the chosen distance threshold, or when the tag sends
 * the start value. BLE callbacks hop onto the UI thread and send start or stop messages to
 * mHandler, which does the stream muting and starts each alarm sound. The flags it shares with the
 * click handlers decide whether a start may sound. The wrapper is only created one second after
 * onCreate, so code that can run earlier must cope with mBleWrapper being null.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.android.volley.toolbox.NetworkImageView;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.audio.SoundPoolControl;
import com.galsanix.antilost.ble.BleWrapper;
import com.galsanix.antilost.ble.BleWrapperUiCallbacks;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * HandlerLeak is suppressed for the anonymous mHandler, which holds this activity; onDestroy
 * empties its queue so posted work does not outlive the screen.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainPageJuliActivity extends BaseActivity implements
		BleWrapperUiCallbacks {

	@InjectView(R.id.iv_online_state)
	ImageView ivOnlineState;
	@InjectView(R.id.iv_setting)
	ImageView ivSetting;
	@InjectView(R.id.iv_look_map)
	ImageView ivLookMap;
	@InjectView(R.id.tv_battery_level)
	TextView tvBattery;
	@InjectView(R.id.ibt_stop_alarm)
	ImageButton ibtStopAlarm;
	@InjectView(R.id.btn_test_close)
	Button btnTestClose;
	@InjectView(R.id.tv_alarm_dist)
	TextView tvAlarmDist;
	@InjectView(R.id.tv_alarm_hint)
	TextView tvAlarmHint;
	@InjectView(R.id.tv_titel)
	TextView tvTitel;
	@InjectView(R.id.rlayout_battery_lever)
	RelativeLayout rlayoutBattery;
	@InjectView(R.id.rlayout_alarm_dist)
	RelativeLayout rlayoutAlarmDist;
	@InjectView(R.id.niv_avatar)
	NetworkImageView nivAvatar;
	@InjectView(R.id.tv_online_state)
	TextView tvOnlineState;

	// Holds every sound id a start has returned, so the stop-alarm button can stop and unload all
	// of them and not just the latest.
	private LinkedList<Integer> mResIdList;
	// Raw RSSI samples. uiNewRssiAvailable empties the list once it holds ten, so each distance
	// decision uses a window of exactly ten readings.
	private LinkedList<Integer> mRssiList;

	// Null until initData runs, and null again after clearDeviceInfo.
	private BleWrapper mBleWrapper = null;

	private static final int ENABLE_BT_REQUEST_ID = 1;
	// Milliseconds a scan may run before addScanningTimeout stops it.
	private static final long SCANNING_TIMEOUT = 5 * 1000;
	// Message codes for mHandler. The plain pair comes from link loss and signal distance, and the
	// BLE pair from values the tag sends. The two start paths mute different streams.
	private static final int WHAT_SOUND_START = 111;
	private static final int WHAT_SOUND_STOP = -111;
	private static final int WHAT_BLE_SOUND_START = 110;
	private static final int WHAT_BLE_SOUND_STOP = -110;

	private boolean flagOnkeyDown = true;
	// Time of the last alarm-mode flip on the online-state icon, used to ignore flips less than 3
	// s apart.
	private long currentAlarmTime = 0;
	// Static, so the last mode written to the tag outlives this instance. A tap flips it between
	// the two strings.
	private static String setValue = "0x020000";
	private boolean notificationState = false;
	// True after the user turns phone alarms off with the stop-alarm button. While it is set, both
	// start messages do nothing.
	private boolean FLAG_SETTING_STOP_ALARM = false;
	// False while an alarm from a start message is sounding. The RSSI path only sends another
	// start while this is true, so a run of far readings does not restart the sound on every
	// window.
	private boolean FLAG_STOP_SOUND = true;
	// Set while a start has muted the phone's streams, until a stop unmutes them.
	private boolean FLAG_STREAMS_MUTED = false;
	// Time the low-battery toast was last shown, used for the 10 s throttle in showDialogHint.
	private long FLAG_SHOW_HINT_TIME = 0;
	private long FLAG_AGAIN_CONNECT_TIME = 0;

	private SoundPoolControl soundPoolControl;
	// Id of the sound from the latest start, or -1 before any start.
	private int soundResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_juli);
		ButterKnife.inject(this);
		MyApplication.mainActivity = this;
		mRssiList = new LinkedList<Integer>();
		mResIdList = new LinkedList<Integer>();

		// Turns an adapter that is present but off on directly. bleScanning later also asks the
		// user if the wrapper still reports Bluetooth off.
		checkBluetooth();
		initView();
		soundPoolControl = new SoundPoolControl();
		soundResId = -1;
		// initData is delayed by one second, so until then mBleWrapper is null and the
		// online-state tap writes nothing.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only reports the result of the enable request made in bleScanning; scanning is not
		// restarted here.
		if (requestCode == ENABLE_BT_REQUEST_ID) {
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void checkBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
	}

	private void initView() {
		tvTitel.setText("Mascot Smart");
		tvOnlineState.setText("未连接");
		ivOnlineState
				.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);
		nivAvatar.setDefaultImageResId(R.drawable.iv_user_avatar);
		nivAvatar.setErrorImageResId(R.drawable.iv_user_avatar);
		nivAvatar.setImageUrl("http://2sdsfw23.xdf",
				MyApplication.mImageLoader);
		rlayoutBattery.setVisibility(View.VISIBLE);
		rlayoutAlarmDist.setVisibility(View.VISIBLE);

		// Shows the saved alarm distance; onResume refreshes it each time the screen returns.
		tvAlarmDist.setText(MyApplication.instance.getDeviceAlarmDist());
	}

	private void initData() {
		mBleWrapper = new BleWrapper(this, this);

		// Missing hardware only produces a toast; scanning is still attempted.
		if (!mBleWrapper.checkBleHardwareAvailable()) {
			bleMissing();
		}

		bleScanning();
	}

	@OnLongClick(R.id.iv_online_state)
	public boolean onMyLongClick(View v) {
		// Rebuilds the link from scratch: the current wrapper is torn down, a new one is created
		// and scanning starts.
		clearDeviceInfo();
		initData();
		bleScanning();
		return true;
	}

	@OnClick({ R.id.niv_avatar, R.id.iv_setting, R.id.iv_online_state,
			R.id.iv_look_map, R.id.ibt_stop_alarm, R.id.btn_test_close })
	public void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.niv_avatar:
			Intent intent = new Intent();
			intent.setClass(this, MyInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_setting:
			intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_look_map:
			intent = new Intent();
			intent.setClass(this, BaiduMapActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_online_state:
			// Nothing can be written before initData has made the wrapper.
			if (mBleWrapper == null) {
				break;
			}
			// A tap flips the mode only if the last flip was more than 3 s ago. For example, taps
			// at 0 s and 2 s flip once, and the second tap rewrites the same value; a tap at 4 s
			// flips again. The value is written to the tag on every tap either way.
			if ((new Date().getTime() - currentAlarmTime) > (3000)) {
				if (setValue.equals("0x020001")) {
					setValue = "0x020000";
				} else {
					setValue = "0x020001";
				}

				String str = "开启报警...";
				if (setValue.equals("0x020000")) {
					str = "停止报警...";
				}
				currentAlarmTime = new Date().getTime();
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

			}

			startAlarmState(setValue);
			Log.e("---点击---状态按钮---", setValue + "--setValue-----"
					+ mBleWrapper.isConnected());
			break;
		case R.id.ibt_stop_alarm:
			// The hint text doubles as the on/off state of phone alarms, so any change to these
			// strings must keep this contains check matching.
			if (tvAlarmHint.getText().toString().contains("点击停止手机报警")) {
				ibtStopAlarm
						.setBackgroundResource(R.drawable.selector_iv_bg_change_online_state);
				FLAG_SETTING_STOP_ALARM = true;
				tvAlarmHint.setText("点击开启手机报警");
				// The stop goes through the handler so the streams are unmuted. Every recorded
				// sound id is then stopped and unloaded directly.
				mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
				for (int resId : mResIdList) {
					soundPoolControl.stopSoundPool(resId);
					soundPoolControl.removeSoundPool(resId);
				}
				for (int resId : mResIdList) {
					soundPoolControl.stopSoundPool(resId);
					soundPoolControl.removeSoundPool(resId);
				}
				Toast.makeText(this, "停止手机报警成功", Toast.LENGTH_SHORT).show();

			} else {
				ibtStopAlarm
						.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);
				FLAG_SETTING_STOP_ALARM = false;
				// Turning alarms back on only lifts the block; nothing sounds until the next start
				// message arrives.
				mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
				tvAlarmHint.setText("点击停止手机报警");
				Toast.makeText(this, "开启手机报警成功", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		flagOnkeyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the task to the background and opens the home screen instead of
			// finishing. The activity, its BLE link and the alarm monitoring therefore keep
			// running.
			this.moveTaskToBack(true);
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(mHomeIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending posts (initData, timeouts), then stops and unloads the alarm loop.
		mHandler.removeCallbacksAndMessages(null);
		// handleMessage is called directly because the queue was just emptied and the stop has to
		// run now, before the sound is unloaded.
		mHandler.handleMessage(mHandler.obtainMessage(WHAT_SOUND_STOP));
		soundPoolControl.removeSoundPool(soundResId);
		clearDeviceInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.mainActivity = this;
		try {
			tvAlarmDist.setText(MyApplication.instance.getDeviceAlarmDist());
		} catch (Exception e) {

		}
		if (MyApplication.activityName.length() > 2) {
			MyApplication.activityName = "";
		} else if (flagOnkeyDown) {
			flagOnkeyDown = false;

		}
	}

	private void clearDeviceInfo() {
		// Exceptions are printed and swallowed, so onDestroy and the long-press rebuild go on
		// after a failed teardown.
		try {
			if (mBleWrapper != null) {
				mBleWrapper.stopScanning();
				mBleWrapper.diconnect();
				mBleWrapper.close();
				mBleWrapper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startAlarmState(String setValue) {


		// Writes only when the wrapper has cached services; otherwise the tap sends nothing. The
		// target is the second characteristic of the third cached service, and notifications on it
		// are enabled first when its UUID matches.
		if (mBleWrapper.getCachedServices() != null) {
			BluetoothGattService serv = mBleWrapper.getCachedServices().get(2);
			BluetoothGattCharacteristic ch = serv.getCharacteristics().get(1);

			if (ch.getUuid().toString().contains("33221103")) {
				mBleWrapper.setNotificationForCharacteristic(ch, true);
			}
			String newValue = setValue.toLowerCase(Locale.getDefault());
			byte[] dataToWrite = parseHexStringToBytes(newValue);
			 for(byte b : dataToWrite){
				 Log.e("---b---" + b, new String(dataToWrite));
			 }
			mBleWrapper.writeDataToCharacteristic(ch, dataToWrite);

		}

	}



	private void bleScanning() {
		Toast.makeText(this, "搜索设备中...", Toast.LENGTH_SHORT).show();

		// If the wrapper reports Bluetooth off, the system enable dialog is started. Scanning
		// still begins at once, without waiting for the result.
		if (!mBleWrapper.isBtEnabled()) {
			final Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
		}

		mBleWrapper.initialize();
		// The timeout is posted before the scan starts. A matching device stops the scan earlier.
		addScanningTimeout();
		mBleWrapper.startScanning();
	}

	private void monitorNotification() {
		if (mBleWrapper == null) {
			notificationState = false;
			Log.w("==monitorNotification==", "mBleWrapper == null");
		} else if (mBleWrapper.getCachedServices() == null) {
			notificationState = false;
			Log.w("==monitorNotification==",
					"mBleWrapper.getCachedServices() == null");
		} else {
			// Enables notifications on the fourth and then the first characteristic of the third
			// cached service. notificationState keeps only the second call's result, and that
			// result drives both the toast and the retry in uiDeviceConnected.
			BluetoothGattCharacteristic bgc = mBleWrapper.getCachedServices()
					.get(2).getCharacteristics().get(3);
			notificationState = mBleWrapper.setNotificationForCharacteristic(
					bgc, true);
			bgc = mBleWrapper.getCachedServices().get(2).getCharacteristics()
					.get(0);
			notificationState = mBleWrapper.setNotificationForCharacteristic(
					bgc, true);
			if (notificationState) {
				Toast.makeText(this, "监听蓝牙通知成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "监听蓝牙通知失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void uiDeviceFound(final BluetoothDevice device, final int rssi,
			byte[] scanRecord) {
		Log.e("===uiDeviceFound===",
				device.getName() + "-name-------isConnected-"
						+ mBleWrapper.isConnected());
		// The first scan result whose name matches the filter is connected, and scanning stops.
		// The name is saved to the application, and any failure to save it is ignored.
		if (mBleWrapper != null && device.getName() != null && device.getName().contains("DIGO-T3")) {
			try {
				MyApplication.instance.setBluetoothDeviceName(device.getName());
			} catch (Exception e) {

			}

			Log.e("===uiDeviceFound==connect==",
					device.getName() + "-name-------address-"
							+ device.getAddress());
			mBleWrapper.connect(device.getAddress());
			mBleWrapper.stopScanning();
		}
	}

	@Override
	public void uiDeviceConnected(final BluetoothGatt gatt,
			final BluetoothDevice device) {
		Log.e("===uiDeviceConnected===",
				device.getBondState() + "--state------name--"
						+ device.getName());
		// View changes and handler messages are moved onto the UI thread, since Android views may
		// only be touched there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvOnlineState.setText("已连接");
				ivOnlineState
						.setBackgroundResource(R.drawable.selector_iv_bg_change_online_state);
				// A fresh connection silences any link-loss alarm before notifications are
				// subscribed.
				mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
				monitorNotification();
				// If subscribing failed, it is tried once more 3.6 s later.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!notificationState) {
							monitorNotification();
						}
					}
				}, 3600);
			}
		});
	}

	@Override
	public void uiDeviceDisconnected(final BluetoothGatt gatt,
			final BluetoothDevice device) {

		Log.e("===uiDeviceDisconnected===",
				device.getBondState() + "--state------name--"
						+ device.getName());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvOnlineState.setText("未连接");
				ivOnlineState
						.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);
				// Losing the link raises the alarm, unless the user has blocked phone alarms.
				mHandler.sendEmptyMessage(WHAT_SOUND_START);
			}
		});
	}

	@Override
	public void uiAvailableServices(final BluetoothGatt gatt,
			final BluetoothDevice device, final List<BluetoothGattService> services) {
		Log.e("===uiAvailableServices===", "---");
	}

	@Override
	public void uiCharacteristicForService(final BluetoothGatt gatt,
			final BluetoothDevice device, final BluetoothGattService service,
			final List<BluetoothGattCharacteristic> chars) {
		Log.e("===uiCharacteristicForService===", "---");
	}

	@Override
	public void uiCharacteristicsDetails(final BluetoothGatt gatt,
			final BluetoothDevice device, final BluetoothGattService service,
			final BluetoothGattCharacteristic characteristic) {
		Log.e("===uiCharacteristicsDetails===", "---");
	}

	@Override
	public void uiNewValueForCharacteristic(final BluetoothGatt gatt,
			final BluetoothDevice device, final BluetoothGattService service,
			final BluetoothGattCharacteristic ch, final String strValue,
			final int intValue, final byte[] rawValue, final String timestamp) {
		Log.e("===uiNewValueForCharacteristic===", "---" + intValue);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the values 0x102 and 0x2 control the phone alarm. Any other value is shown
				// as a battery percentage. For example, 15 is shown as 15% in #FF0000 with a
				// throttled low-battery toast, and 60 is shown in #E0721B.
				if (intValue == 0x102) {
					mHandler.sendEmptyMessage(WHAT_BLE_SOUND_START);
					Toast.makeText(MainPageJuliActivity.this, "手机开启报警 ",
							Toast.LENGTH_SHORT).show();
				} else if (intValue == 0x2) {
					mHandler.sendEmptyMessage(WHAT_BLE_SOUND_STOP);
					Toast.makeText(MainPageJuliActivity.this, "手机停止报警",
							Toast.LENGTH_SHORT).show();
				} else {
					if (intValue < 20) {
						showDialogHint();
						tvBattery.setTextColor(Color.parseColor("#FF0000"));
					} else {
						tvBattery.setTextColor(Color.parseColor("#E0721B"));
					}
					tvBattery.setText(intValue + "%");
				}
			}
		});
	}

	@Override
	public void uiGotNotification(final BluetoothGatt gatt,
			final BluetoothDevice device, final BluetoothGattService service,
			final BluetoothGattCharacteristic characteristic) {

		Log.e("===uiGotNotification===", "---");
	}

	@Override
	public void uiSuccessfulWrite(final BluetoothGatt gatt,
			final BluetoothDevice device, final BluetoothGattService service,
			final BluetoothGattCharacteristic ch, final String description) {
		Log.e("===uiSuccessfulWrite===", "---");
	}

	@Override
	public void uiFailedWrite(final BluetoothGatt gatt,
			final BluetoothDevice device, final BluetoothGattService service,
			final BluetoothGattCharacteristic ch, final String description) {
		Log.e("===uiFailedWrite===", "---");
	}

	@Override
	public void uiNewRssiAvailable(final BluetoothGatt gatt,
			final BluetoothDevice device, final int rssi) {
		Log.e("===uiNewRssiAvailable===mean---: ", "--Rssi--" + rssi);
		// calculateMean appends the sample first, so the size checked below already counts it.
		int mean = calculateMean(rssi);
		String alarmDist = MyApplication.instance.getDeviceAlarmDist();
		// On the tenth sample the window is cleared and its mean is compared with the threshold
		// for the saved distance: 105 for the far setting, 95 for the middle one and 80 for the
		// near one. For example, on near, ten readings of -85 give (1 + 850) / 10 = 85, which is
		// above 80, so a start is sent if nothing is sounding. A mean at or below the threshold
		// sends a stop. A setting that matches none of the three changes nothing.
		if (mRssiList.size() >= 10) {
			mRssiList.clear();

			if (alarmDist.contains("远")) {
				if (mean > 105 && FLAG_STOP_SOUND) {
					mHandler.sendEmptyMessage(WHAT_SOUND_START);
				} else if (mean <= 105) {
					mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
					FLAG_STOP_SOUND = true;
				}
			} else if (alarmDist.contains("中")) {
				if (mean > 95 && FLAG_STOP_SOUND) {
					mHandler.sendEmptyMessage(WHAT_SOUND_START);
				} else if (mean <= 95) {
					mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
					FLAG_STOP_SOUND = true;
				}
			} else if (alarmDist.contains("近")) {
				if (mean > 80 && FLAG_STOP_SOUND) {
					mHandler.sendEmptyMessage(WHAT_SOUND_START);
				} else if (mean <= 80) {
					mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
					FLAG_STOP_SOUND = true;
				}
			}

			Log.i("===uiNewRssiAvailable===mean---: " + mean, "--Rssi--" + rssi);

		}

	}


	// Either stop undoes the muting and Bluetooth SCO of whichever start ran before it.
	private void unmutePhone() {
		// The flag makes repeated stops cheap: only the first stop after a start touches the
		// AudioManager.
		if (FLAG_STREAMS_MUTED) {
			FLAG_STREAMS_MUTED = false;
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
			mAudioManager.setBluetoothScoOn(false);
			mAudioManager.stopBluetoothSco();
		}
	}

	private void bleMissing() {
		Toast.makeText(this, "BLE Hardware is required but not available!",
				Toast.LENGTH_LONG).show();
	}


	private void addScanningTimeout() {
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				// If the wrapper was cleared before the 5 s pass, there is no scan to stop.
				if (mBleWrapper == null)
					return;
				mBleWrapper.stopScanning();
				invalidateOptionsMenu();
			}
		};
		mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SOUND_START:
				// A start mutes the voice-call, music and alarm streams and turns on Bluetooth
				// SCO. It then replaces any sound still held under soundResId with a new
				// alarm_loop sound and records the new id.
				if (!FLAG_SETTING_STOP_ALARM) {
					FLAG_STOP_SOUND = false;
					AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


					mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					mAudioManager.setStreamMute(AudioManager.STREAM_ALARM,true);
					mAudioManager.startBluetoothSco();
					mAudioManager.setBluetoothScoOn(true);
					FLAG_STREAMS_MUTED = true;

					soundPoolControl.stopSoundPool(soundResId);
					soundPoolControl.removeSoundPool(soundResId);
					soundResId = soundPoolControl.starSoundPool(
							MainPageJuliActivity.this, R.raw.alarm_loop, -1);
					mResIdList.add(soundResId);

					Log.e("--开启报警--距离控制--soundResId :", soundResId + "");
				}
				break;
			case WHAT_SOUND_STOP:
				unmutePhone();
				FLAG_STOP_SOUND = true;
				// -1 means no start has run yet. The sound is only stopped here, not unloaded; the
				// next start removes it.
				if(soundResId != -1){
					soundPoolControl.stopSoundPool(soundResId);
				}
				
				Log.e("--停止报警--距离控制--soundResId :", soundResId + "");
				break;
			case WHAT_BLE_SOUND_START:
				// Works like WHAT_SOUND_START, except that only the voice-call stream is muted.
				if (!FLAG_SETTING_STOP_ALARM) {
					FLAG_STOP_SOUND = false;
					AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


					mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
					mAudioManager.startBluetoothSco();
					mAudioManager.setBluetoothScoOn(true);
					FLAG_STREAMS_MUTED = true;

					soundPoolControl.stopSoundPool(soundResId);
					soundPoolControl.removeSoundPool(soundResId);
					soundResId = soundPoolControl.starSoundPool(
							MainPageJuliActivity.this, R.raw.alarm_loop, -1);
					mResIdList.add(soundResId);

					Log.e("--开启报警--BLE设备控制--soundResId :", soundResId + "");
				}
				break;
			case WHAT_BLE_SOUND_STOP:
				unmutePhone();
				FLAG_STOP_SOUND = true;
				if (soundResId != -1) {
					soundPoolControl.stopSoundPool(soundResId);
				}
				Log.e("--停止报警--BLE设备控制--soundResId :", soundResId + "");
				break;
			}
		}
	};

	public byte[] parseHexStringToBytes(final String hex) {
		// Drops the first two characters and filters the rest with the pattern. Each remaining
		// pair is then decoded as one hex byte through Long.decode, so the pair 02 becomes byte 2.
		// An odd trailing character is dropped, because the length is halved with integer
		// division.
		String tmp = hex.substring(2).replaceAll("[^[0-9][a-f]]", "");
		byte[] bytes = new byte[tmp.length() / 2];

		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Long
					.decode("0x" + tmp.substring(i * 2, i * 2 + 2)).byteValue();
			Log.w("byte-----", "------" + bytes[i]);
		}
		return bytes;
	}

	private void showDialogHint() {
		// Shows the toast at most once per 10 s. For example, low readings at 0 s, 4 s and 12 s
		// show it at 0 s and 12 s only.
		if ((new Date().getTime() - FLAG_SHOW_HINT_TIME) > 10 * 1000) {
			FLAG_SHOW_HINT_TIME = new Date().getTime();
			Toast.makeText(this, "设备电量过低,请及时充电", Toast.LENGTH_SHORT).show();
		}
	}

	private int calculateMean(int rssi) {
		// Sums the absolute values starting from 1 and always divides by 10, whatever the list
		// size. The caller only uses the result when exactly ten samples are held; for example,
		// ten readings of -90 give (1 + 900) / 10 = 90.
		int mean = 1;
		mRssiList.addLast(rssi);
		for (int r : mRssiList) {
			mean += Math.abs(r);
		}
		mean = mean / 10;
		return mean;
	}

}
