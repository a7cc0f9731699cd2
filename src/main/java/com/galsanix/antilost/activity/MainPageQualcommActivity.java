/*
 * Keeps a phone linked to one BLE device and raises an alarm when the device's signal grows too
 * weak. It scans through BleWrapper, connects to the saved or user-picked device, and turns RSSI
 * reports into smoothed means that are compared with the near, middle or far threshold stored in
 * MyApplication. When the mean is past the threshold it plays a looping sound, vibrates, shows a
 * hint and writes hex commands to the device. The ui* callbacks pass UI work to runOnUiThread or
 * mHandler, which also owns sound start and stop. A background thread polls a characteristic and
 * reconnects a dropped device, while call-state and broadcast listeners send the 0x020000 command.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.audio.SoundPoolControl;
import com.galsanix.antilost.ble.BleWrapper;
import com.galsanix.antilost.ble.BleWrapperUiCallbacks;
import com.galsanix.antilost.dialog.SimpleDialog;
import com.galsanix.antilost.model.ModelTimeRssi;
import com.galsanix.antilost.util.CommonUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 高通系统手机主界面
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class MainPageQualcommActivity extends BaseActivity implements BleWrapperUiCallbacks {

    // Request code for the enable-Bluetooth prompt started in bleScanning; onActivityResult
    // matches on it to pick its toast.
    private static final int ENABLE_BT_REQUEST_ID = 1;
    // Delay in milliseconds between arming addScanningTimeout and its runnable stopping the scan
    // to choose a device.
    private static final long SCANNING_TIMEOUT = 2 * 1000;
    // Message code handed to SimpleDialog; mHandler reads msg.obj of this code as the chosen
    // BluetoothDevice.
    private static final int WHAT_DEVICE_SELECT = 33;
    // mHandler message codes: the BLE pair only logs or does nothing, and the sound pair starts or
    // stops the alarm sound.
    private static final int WHAT_BLE_SOUND_START = 110;
    private static final int WHAT_BLE_SOUND_STOP = -110;
    private static final int WHAT_SOUND_START = 111;
    private static final int WHAT_SOUND_STOP = -111;
    // Command string last passed to deviceAlarm. It is static and written from the UI thread, the
    // search thread and both listeners, so every caller assigns it right before use and it only
    // mirrors the latest call.
    private static String setValue = "0x020000";
    @InjectView(R.id.tv_alarm_hint)
    TextView tvAlarmHint;
    @InjectView(R.id.iv_look_map)
    ImageView ivLookMap;
    @InjectView(R.id.iv_device_alarm_dist)
    ImageView ivDeviceAlarmDist;
    @InjectView(R.id.niv_avatar)
    NetworkImageView nivAvatar;
    @InjectView(R.id.btn_test_close)
    Button btnTestClose;
    @InjectView(R.id.iv_device_near)
    ImageView ivNear;
    @InjectView(R.id.tv_battery_level_hint)
    TextView tvBatteryHint;
    @InjectView(R.id.tv_alarm_dist)
    TextView tvAlarmDist;
    @InjectView(R.id.iv_device_far)
    ImageView ivFar;
    @InjectView(R.id.iv_battery_level)
    ImageView ivBatteryLevel;
    @InjectView(R.id.iv_device_center)
    ImageView ivCenter;
    @InjectView(R.id.iv_setting)
    ImageView ivSetting;
    @InjectView(R.id.iv_search_device)
    ImageView ivSearchDevice;
    @InjectView(R.id.rlayout_alarm_dist)
    RelativeLayout rlayoutAlarmDist;
    @InjectView(R.id.tv_out_dist_hint)
    TextView tvOutDistHint;
    @InjectView(R.id.iv_online_state)
    ImageView ivOnlineState;
    @InjectView(R.id.rlayout_battery_lever)
    RelativeLayout rlayoutBattery;
    @InjectView(R.id.tv_battery_level)
    TextView tvBattery;
    @InjectView(R.id.tv_titel)
    TextView tvTitel;
    @InjectView(R.id.ibt_stop_alarm)
    ImageButton ibtStopAlarm;
    @InjectView(R.id.iv_search_device_alarm)
    ImageView ivSearchDeviceAlarm;
    @InjectView(R.id.tv_online_state)
    TextView tvOnlineState;
    TextView tvTest123456;
    TextView tvTestABCDE;
    private BleWrapper mBleWrapper = null;
    // Devices gathered by uiDeviceFound, without duplicates. It is never cleared, so a later scan
    // adds to the earlier list.
    private LinkedList<BluetoothDevice> mDeviceList;
    private boolean flagOnkeyDown = true;
    // Label state of the stop-alarm button. onMyClick toggles it between its two values, and
    // startVibrateAndHint vibrates only while it does not hold the 停止 value.
    private String alarmText;
    private long currentAlarmTime = 0;
    private boolean notificationState = false;
    // True after the user turns the phone alarm off with ibt_stop_alarm; WHAT_SOUND_START does
    // nothing while it is set.
    private boolean FLAG_SETTING_STOP_ALARM = false;
    private boolean FLAG_STOP_SOUND = true; //第一次运行进入时 默认是停止状态，不属于切换
    // True from the press of the search button until its release; startAlarmState skips its write
    // meanwhile, so RSSI handling does not override the search command.
    private boolean FLAG_SEARCH_DEVICE_START = false;
    private boolean FLAG_FIRST_GET_RSSI = false; //第一次获得信号 不计算均值
    // ID from the last starSoundPool call, or -1 before any sound has started; WHAT_SOUND_STOP
    // stops only this ID.
    private int soundResId;
    // Time of the last low-battery toast, so showDialogHint shows at most one every 30 s.
    private long FLAG_SHOW_HINT_TIME = 0;
    private long FLAG_AGAIN_CONNECT_TIME = 0;
    // Start of mRunnable's 10-minute window. It is reset in onCreate and on each WHAT_SOUND_START,
    // so tracked sounds are cleared 10 minutes after the last alarm start.
    private long FLAG_AGAIN_LAST_TIME = 0;
    // Tells mSearchAlarmRunnable to return. It is set when the search button is released.
    private boolean STOP_THREAD_SEARCH_ALARM = false;
    // Times of the last release and the last press of the search button. They are compared 200 ms
    // after a press to decide whether the search starts.
    private long CLICK_SEARCH_TIME = 0;
    private long CLICK_ACTION_DOWN_TIME = 0;
    private long CLICK_ONTOUCH_TIME = 0;
    private long VIBRATE_AND_HINT_TIME = 0;//震动与报警提示的方法调用时间
    private BluetoothDevice mCurrentDevice;
    private ControlAlarmReciveBroadCast mBroadCast;
    // Every sound ID that WHAT_SOUND_START has started. Entries are stopped and removed from the
    // pool in several places, but none is ever taken out of this list.
    private LinkedList<Integer> mResIdList;
    private AnimationDrawable searchAnim;
    private SoundPoolControl soundPoolControl;
    private int autoConnectDeviceCount = 0;//自动连接的次数
    private boolean FLAG_ADD_VOLUME_HHREAD_STOP = false;
    private Thread mAlarmThread;
    private Thread mSearchAlarmThread;
    // Created on the main thread in a field initializer, so its messages and posted runnables run
    // on the UI thread. It is also the target of SimpleDialog's selection message.
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DEVICE_SELECT:
                    // The device comes in msg.obj from the list dialog. Storing it in
                    // mCurrentDevice lets mRunnable and autoConnect reconnect it later, but if
                    // setting the name throws, mCurrentDevice keeps its old value.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    try {
                        MyApplication.instance.setBluetoothDeviceName(device.getName());
                        mCurrentDevice = device;
                    } catch (Exception e) {
                    }
                    Log.e("===uiDeviceFound==connect==", device.getName()+"-name-------address-"+device.getAddress());
                    mBleWrapper.connect(device.getAddress());
                    mBleWrapper.stopScanning();
                    break;

                // Clearing FLAG_STOP_SOUND keeps uiNewRssiAvailable from sending this message
                // again until a stop sets the flag back.
                case WHAT_SOUND_START:
                    if(!FLAG_SETTING_STOP_ALARM){
                        FLAG_STOP_SOUND = false;
                        // Restarts mRunnable's 10-minute window at each alarm start.
                        FLAG_AGAIN_LAST_TIME = new Date().getTime();
                        setSpeakerphoneOn();

                        // Stops the last sound and every tracked one before starting another, so
                        // only one alarm loop plays at a time.
                        soundPoolControl.stopSoundPool(soundResId);
                        soundPoolControl.removeSoundPool(soundResId);
                        for(int s_id : mResIdList){
                            soundPoolControl.stopSoundPool(s_id);
                            soundPoolControl.removeSoundPool(s_id);
                        }
                        for (Integer s_id:mResIdList){
                            soundPoolControl.stopSoundPool(s_id);
                            soundPoolControl.removeSoundPool(s_id);
                        }
                        // The new ID goes into soundResId for WHAT_SOUND_STOP and onto mResIdList
                        // for the bulk stops.
                        soundResId = soundPoolControl.starSoundPool(MainPageQualcommActivity.this, R.raw.alarm8, -1);
                        mResIdList.add(soundResId);

                        Log.e("--开启报警--距离控制--soundResId :", soundResId + "");}
                    break;
                // Setting FLAG_STOP_SOUND lets the next out-of-range report start the sound again.
                // The stop on soundResId is repeated after 200 ms, and the rest of mResIdList is
                // left alone here.
                case WHAT_SOUND_STOP:
                    FLAG_STOP_SOUND=true;
                    FLAG_ADD_VOLUME_HHREAD_STOP = true;
                    if(soundResId!=-1){
                        soundPoolControl.stopSoundPool(soundResId);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(soundResId!=-1){
                                soundPoolControl.stopSoundPool(soundResId);
                            }
                        }
                    }, 200);
                    Log.e("--停止报警--距离控制--soundResId :", soundResId + "");
                    break;

                // Both BLE sound codes end in a log line or no action at all.
                case WHAT_BLE_SOUND_START:

                    Log.e("--开启报警--BLE设备控制--soundResId :", soundResId + "");
                    break;
                case WHAT_BLE_SOUND_STOP:
                    break;
            }
        }
    };
    private int topMeanRssi = 0;
    // Raw RSSI readings. Once there are 12, uiNewRssiAvailable drops the 4 oldest.
    private LinkedList<Integer> mRssiList;
    // Battery readings waiting to be averaged; the list is cleared after every second value.
    private LinkedList<Integer> mBatteryLevelList;
    // Up to the last 4 trimmed RSSI means with their times, as checked by getMeanRssiState.
    private LinkedList<ModelTimeRssi> mCurrentRssiList = new LinkedList<ModelTimeRssi>();

    // Repeats the 0x020001 write every 500 ms while the search button is held. The write comes
    // before the stop check, so one more write can follow after STOP_THREAD_SEARCH_ALARM is set.
    // An interrupt only cuts the current sleep short; the loop keeps running.
    private Runnable mSearchAlarmRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                setValue = "0x020001";
                deviceAlarm(setValue);
                if (STOP_THREAD_SEARCH_ALARM) {
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    // Background loop started in onCreate and ended by onDestroy's interrupt. Every 2 s it clears
    // the tracked sounds once 10 minutes have passed since FLAG_AGAIN_LAST_TIME. It then requests
    // the value of characteristic 0 of cached service 2 and reconnects mCurrentDevice when the
    // wrapper reports no connection.
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that sleep cleared, so the Thread.interrupted()
                    // check at the loop end sees it and the loop stops after this pass.
                    Thread.currentThread().interrupt();
                }
                long currentTime = new Date().getTime();
                if (currentTime - FLAG_AGAIN_LAST_TIME > 10 * 60 * 1000) {
                    FLAG_AGAIN_LAST_TIME = new Date().getTime();
                    // The sound pool is driven from the UI thread, like the rest of the sound
                    // handling.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int s_id : mResIdList) {
                                soundPoolControl.stopSoundPool(s_id);
                                soundPoolControl.removeSoundPool(s_id);
                            }
                        }
                    });

                }
                // Any failure here, such as an index missing from the cached services, is logged
                // and the loop goes on.
                try {
                    if (mBleWrapper != null) {
                        if (mBleWrapper.getCachedServices() != null) {
                            BluetoothGattCharacteristic bgc = mBleWrapper.getCachedServices().get(2).getCharacteristics().get(0);
                            mBleWrapper.requestCharacteristicValue(bgc);
                        }
                        // Only a device the page already chose is reconnected. After a long click,
                        // mCurrentDevice is null and this step does nothing.
                        if (mCurrentDevice != null && !mBleWrapper.isConnected()) {
                            Log.i("---mAlarmThread---", "---再次重新连接---");
                            mBleWrapper.connect(mCurrentDevice.getAddress());
                            mBleWrapper.stopScanning();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("---mAlarmThread---", "------");
            } while (!Thread.interrupted());
        }
    };
    // Time of the last reconnect made by autoConnect, for its 1 s throttle.
    private long oldConnectTime =0 ;

    // Views are injected before initView uses them, and the lists exist before any callback can
    // touch them. The BleWrapper is only built 1 s later by initData, so mRunnable and deviceAlarm
    // must cope with mBleWrapper being null until then.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_qualcomm);
        ButterKnife.inject(this);
        MyApplication.mainActivity = this;
        mRssiList = new LinkedList<>();
        mResIdList = new LinkedList<>();
        mBatteryLevelList = new LinkedList<>();
        mDeviceList=new LinkedList<>();

        //app已启动 初始值 设备状态为true
        MyApplication.instance.setDeviceAlarmState(true);
        checkBluetooth();
        initView();
        soundPoolControl = new SoundPoolControl();
        // -1 marks that no sound has started yet, which WHAT_SOUND_STOP checks.
        soundResId = -1;
        FLAG_AGAIN_LAST_TIME = new Date().getTime();
        mAlarmThread=new Thread(mRunnable);
        mAlarmThread.start();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {initData();
            }
        }, 1000);
        // No call is assumed until the listener reports one. While TELEPHONE_STATE is true,
        // disconnects and out-of-range reports do not sound the alarm.
        TELEPHONE_STATE = false;
        manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        manager.listen(mPhoneStateListener = new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

    }

    // Only reports the user's answer to the enable prompt; scanning is not restarted here.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENABLE_BT_REQUEST_ID) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查蓝牙，未开启时自动打开
     */
    private void checkBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
        } else {
            // Turns Bluetooth on without asking the user. bleScanning later shows the system
            // prompt if it is still off.
            if (!mBluetoothAdapter.isEnabled()) {
                //自动打开蓝牙
                mBluetoothAdapter.enable();
            }
        }
    }

    // Registers the alarm-state receiver, which onDestroy unregisters. It also sets the starting
    // labels and images and installs the press-and-hold handler on the search button.
    private void initView() {
        mBroadCast = new ControlAlarmReciveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.FILTER_ALARM_BROADCAST);
        registerReceiver(mBroadCast, filter);

        tvTitel.setText("Mascot Smart");
        tvOnlineState.setText("未连接");
        ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);
        nivAvatar.setDefaultImageResId(R.drawable.iv_user_avatar);
        nivAvatar.setErrorImageResId(R.drawable.iv_user_avatar);
        nivAvatar.setImageUrl("http://2sdsfw23.xdf", MyApplication.mImageLoader);

        rlayoutBattery.setVisibility(View.VISIBLE);
        rlayoutAlarmDist.setVisibility(View.VISIBLE);
        // Starts in the 启动 state, which matches a phone alarm that is on.
        alarmText = "启动手机报警";

        // Each creation resets the alarm distance to far, so the label and the indicator below
        // always start on far.
        MyApplication.instance.setDeviceAlarmDist("远");
        tvAlarmDist.setText(MyApplication.instance.getDeviceAlarmDist());
        String dist = MyApplication.instance.getDeviceAlarmDist();
        if (dist.contains("近")) {
            ivDeviceAlarmDist.setBackgroundResource(R.drawable.iv_device_dist_near);
        } else if (dist.contains("中")) {
            ivDeviceAlarmDist.setBackgroundResource(R.drawable.iv_device_dist_center);
        } else if (dist.contains("远")) {
            ivDeviceAlarmDist.setBackgroundResource(R.drawable.iv_device_dist_far);
        }

        // Holding the search button past 200 ms starts the device search, and releasing it stops
        // the search. Example: press at 1000 and release at 1150; 200 ms after the press the check
        // reads 1000 − 1150 = −150, so a tap this short never starts it. Held from 1000 after a
        // release at 500, the check reads 500 and the search starts.
        ivSearchDeviceAlarm.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("---搜索包包---", "onTouch------" + new Date().getTime());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CLICK_ACTION_DOWN_TIME = new Date().getTime();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CLICK_ACTION_DOWN_TIME - CLICK_SEARCH_TIME >= 200) { //距上次松开不足200ms时不启动搜索


                                // Swaps the button for the animated image, sends 0x020001 at once,
                                // then lets the thread repeat it.
                                ivSearchDevice.setBackgroundResource(R.anim.search_anim);
                                ivSearchDevice.setVisibility(View.VISIBLE);
                                ivSearchDeviceAlarm.setVisibility(View.INVISIBLE);

                                searchAnim = (AnimationDrawable) ivSearchDevice.getBackground();
                                searchAnim.stop();
                                searchAnim.start();
                                setValue = "0x020001";
                                deviceAlarm(setValue);
                                STOP_THREAD_SEARCH_ALARM = false;
                                mSearchAlarmThread = new Thread(mSearchAlarmRunnable);
                                mSearchAlarmThread.start();
                                }

                            }
                        }, 200);
                        // Set on every press, before the delayed start runs, so startAlarmState
                        // writes are blocked even if the search then does not start.
                        FLAG_SEARCH_DEVICE_START = true;

                        break;
                    case MotionEvent.ACTION_UP:
                        CLICK_SEARCH_TIME = new Date().getTime();

                        FLAG_SEARCH_DEVICE_START = false;
                        if (searchAnim != null) {
                            searchAnim.stop();
                        }
                        searchAnim = null;

                        ivSearchDevice.setBackgroundResource(R.drawable.iv_search_1);
                        ivSearchDevice.setVisibility(View.INVISIBLE);
                        ivSearchDeviceAlarm.setVisibility(View.VISIBLE);
                        // Sends 0x020000 on release and again after 600 ms. That delay is longer
                        // than the search thread's 500 ms sleep, so the repeat lands after the
                        // last write the thread can still make.
                        setValue = "0x020000";
                        deviceAlarm(setValue);
                        STOP_THREAD_SEARCH_ALARM = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setValue = "0x020000";
                                deviceAlarm(setValue);
                                if (searchAnim != null) {
                                    searchAnim.stop();
                                }
                                searchAnim = null;
                            }
                        }, 600);

                        break;
                }
                // Returning true consumes every touch, so the view gets no normal click handling.
                return true;
            }
        });

    }
    // Builds a new BleWrapper with this activity as its callbacks and starts a scan. A failed
    // hardware check only shows a toast; the scan still starts. Called from onCreate after 1 s,
    // and again by onMyLongClick once the old wrapper is closed.
    private void initData(){
        mBleWrapper = new BleWrapper(this, this);
        if (mBleWrapper.checkBleHardwareAvailable() == false) {
            bleMissing();
        }
        bleScanning();
    }

    // Forgets the chosen device and its saved address, so neither the background loop nor the scan
    // timeout reconnects it, closes the current connection and starts a fresh scan and selection,
    // silencing any sound still tracked.
    @OnLongClick(R.id.iv_online_state)
    public boolean onMyLongClick(View view) {
        mCurrentDevice = null;
        MyApplication.instance.setDeviceAddress("");
        clearDeviceInfo();
        initData();
        autoConnectDeviceCount=0;
        for (int s_id : mResIdList) {
            soundPoolControl.stopSoundPool(s_id);
            soundPoolControl.removeSoundPool(s_id);

        }
        return true;
    }


    // The avatar, settings and map icons open other screens, and ibt_stop_alarm toggles the phone
    // alarm. The three distance icons store the range that uiNewRssiAvailable reads on its next
    // report. btn_test_close and iv_online_state are bound here but fall to the default case.
    @OnClick({R.id.niv_avatar, R.id.btn_test_close, R.id.iv_online_state, R.id.iv_setting, R.id.iv_look_map, R.id.iv_device_near, R.id.iv_device_center, R.id.iv_device_far, R.id.ibt_stop_alarm})
    public void onMyClick(View view) {
        switch (view.getId()) {

            case R.id.niv_avatar:
                Intent intent = new Intent();
                intent.setClass(MainPageQualcommActivity.this, MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_setting:
                intent = new Intent();
                intent.setClass(MainPageQualcommActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_look_map:
                intent = new Intent();
                intent.setClass(MainPageQualcommActivity.this, BaiduMapActivity.class);
                startActivity(intent);
                break;
            case R.id.ibt_stop_alarm:
                // Turning the alarm off stops and removes every tracked sound and blocks
                // WHAT_SOUND_START. Turning it on only sends WHAT_SOUND_STOP, which resets
                // FLAG_STOP_SOUND so the next out-of-range report can start the sound.
                if (alarmText.contains("启动手机报警")) {
                    alarmText = "停止手机报警";
                    ibtStopAlarm.setBackgroundResource(R.drawable.iv_not_online);
                    FLAG_SETTING_STOP_ALARM = true;
                    for (int s_id : mResIdList) {
                        soundPoolControl.stopSoundPool(s_id);
                        soundPoolControl.removeSoundPool(s_id);

                    }
                    for (int s_id : mResIdList) {
                        soundPoolControl.stopSoundPool(s_id);
                        soundPoolControl.removeSoundPool(s_id);

                    }
                } else {
                    alarmText = "启动手机报警";
                    ibtStopAlarm.setBackgroundResource(R.drawable.iv_online);
                    FLAG_SETTING_STOP_ALARM = false;
                    mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
                }

                break;
            case R.id.iv_device_near:
                // uiNewRssiAvailable matches these strings with contains to pick its threshold.
                MyApplication.instance.setDeviceAlarmDist("近");
                ivDeviceAlarmDist.setBackgroundResource(R.drawable.iv_device_dist_near);
                break;
            case R.id.iv_device_center:
                MyApplication.instance.setDeviceAlarmDist("中");
                ivDeviceAlarmDist.setBackgroundResource(R.drawable.iv_device_dist_center);
                break;
            case R.id.iv_device_far:
                MyApplication.instance.setDeviceAlarmDist("远");
                ivDeviceAlarmDist.setBackgroundResource(R.drawable.iv_device_dist_far);
                break;
            default:
                break;
        }
    }

    // Back moves the task behind and opens the home screen instead of finishing. The activity, its
    // BLE connection and its alarm thread keep running. flagOnkeyDown is set on every key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        flagOnkeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.moveTaskToBack(true);
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // Closes the BLE connection and ends mRunnable's loop. It also drops the receiver registered
    // in initView and the call listener registered in onCreate.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearDeviceInfo();
        if (mAlarmThread != null) {
            mAlarmThread.interrupt();
        }
        unregisterReceiver(mBroadCast);
        manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

    // Points MyApplication.mainActivity back at this instance. An activityName longer than 2
    // characters is cleared; otherwise flagOnkeyDown is reset.
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.mainActivity = this;
        if (MyApplication.activityName.length() > 2) {
            MyApplication.activityName = "";
        } else {
            if (flagOnkeyDown) {
                flagOnkeyDown = false;
            }
        }
    }

    /**
     * 清空上一个设备的数据
     */
    private void clearDeviceInfo() {
        // Stops scanning, disconnects and closes the wrapper, then nulls it, so deviceAlarm and
        // mRunnable skip BLE work until initData builds a new one. If a step throws, the exception
        // is logged and mBleWrapper keeps its old value.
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

    /**
     * 设置 控制设备状态
     */
    private void startAlarmState(String setValue) throws Exception {
        // Gate that uiNewRssiAvailable uses in front of deviceAlarm. Nothing is written while
        // services are not cached, while the device alarm state is off, or while the search button
        // is held.
        if (mBleWrapper.getCachedServices() == null) {
            Log.i("FLAG_SEARCH_DEVICE_START", "mBleWrapper.getCachedServices() == null");
        } else {
            if (!MyApplication.instance.getDeviceAlarmState()) { //当前设备状态
                Log.i("getDeviceAlarmState", "控制设备状态是--停止" + MyApplication.instance.getDeviceAlarmState());

            } else if (FLAG_SEARCH_DEVICE_START) {
                Log.i("FLAG_SEARCH_DEVICE_START", "搜索设备状态--停止" + MyApplication.instance.getDeviceAlarmState());

            } else {     //当前状态 为 可触发设备报警

                deviceAlarm(setValue);
            }
        }
    }

    // Writes a hex command string to characteristic 1 of cached service 2, sending nothing without
    // a wrapper or cached services. It refuses 0x020001 while the device alarm state is off, but
    // 0x020000 still goes through. If the characteristic's UUID contains 33221103, notifications
    // are switched on for it before each write.
    private void deviceAlarm(String setValue) {
        if (mBleWrapper == null) {
            Log.i("deviceAlarm", "mBleWrapper == null");
        } else {
            if (mBleWrapper.getCachedServices() == null) {
                Log.i("deviceAlarm", "mBleWrapper.getCachedServices()");
            } else {
                if (!MyApplication.instance.getDeviceAlarmState() && setValue.contains("0x020001")) {
                    Log.w("deviceAlarm", "设备的报警状态 若为 true 则可以发送报警命令，反之则停止报警");
                } else {
                    BluetoothGattCharacteristic ch = mBleWrapper.getCachedServices().get(2).getCharacteristics().get(1);
                    if (ch.getUuid().toString().contains("33221103")) {
                        mBleWrapper.setNotificationForCharacteristic(ch, true);//启动 监听通知
                    }
                    setValue = setValue.toLowerCase(Locale.getDefault());
                    byte[] dataToWrite = parseHexStringToBytes(setValue);
                    for (byte b : dataToWrite) {
                        Log.e("---b---" + b, new String(dataToWrite));

                    }
                    mBleWrapper.writeDataToCharacteristic(ch, dataToWrite);
                }
            }
        }
    }

    // Shows a toast, asks the user to enable Bluetooth if it is off, initializes the wrapper, arms
    // the 2 s timeout and starts scanning. Scanning begins even while the enable prompt is still
    // open.
    private void bleScanning() {
        Toast.makeText(this, "搜索设备中...", Toast.LENGTH_LONG).show();
        /*check if BT is turned on */
        if (mBleWrapper.isBtEnabled() == false) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        }

    /*initialize the BleWrapper object*/
        mBleWrapper.initialize();

    /*then add timeout for scanning*/
        addScanningTimeout();
        /*and finally start BLE scanning*/
        mBleWrapper.startScanning();

    }

    /**
     * 启动监听
     */
    private void monitorNotification() throws Exception {
        // Turns on notifications for characteristics 3 and 0 of cached service 2.
        // notificationState ends true only when both calls succeed, and uiDeviceConnected retries
        // once after 3.6 s when it is false. Without a wrapper or cached services the state is set
        // false.
        if (mBleWrapper == null) {
            notificationState = false;
            Log.w("==monitorNotification==", "mBleWrapper == null");
        } else {
            if (mBleWrapper.getCachedServices() == null) {
                notificationState = false;
                Log.w("==monitorNotification==", "mBleWrapper.getCachedServices() == null");
            } else {
                BluetoothGattCharacteristic bgc = mBleWrapper.getCachedServices().get(2).getCharacteristics().get(3);
                notificationState = mBleWrapper.setNotificationForCharacteristic(bgc, true);
                BluetoothGattCharacteristic bgc1 = mBleWrapper.getCachedServices().get(2).getCharacteristics().get(0);
                // The call sits before the &&, so the second characteristic is tried even when the
                // first one failed.
                notificationState = mBleWrapper.setNotificationForCharacteristic(bgc1, true) && notificationState;
                if (notificationState) {
                    Toast.makeText(this, "监听蓝牙成功", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    // Collects devices whose name contains the filter text, for the scan timeout to choose from.
    // Devices with no name are skipped.
    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        Log.e("===uiDeviceFound===", device.getName()+"-name-------isConnected-"+mBleWrapper.isConnected());
        if (mBleWrapper != null && device.getName() != null && device.getName().contains("DIGO-T2") && !mDeviceList.contains(device)) {
            mDeviceList.add(device);
        }
    }

    // Saves the address, so a later scan's timeout reconnects this device without the list dialog.
    // Then, on the UI thread, it marks the page connected and silences sounds started while the
    // device was away. It also enables notifications, retrying after 3.6 s, and silences the
    // tracked sounds again at 600 ms.
    @Override
    public void uiDeviceConnected(BluetoothGatt gatt, final BluetoothDevice device) {
        Log.e("===uiDeviceConnected===", device.getBondState() + "--state------name--" + device.getName());
        Log.e("==getAddress==", "--" + device.getAddress());
        MyApplication.instance.setDeviceAddress(device.getAddress());

        MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tvOnlineState.setText("已连接");
                ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_online_state);

                for (int s_id : mResIdList) {
                    soundPoolControl.stopSoundPool(s_id);
                    soundPoolControl.removeSoundPool(s_id);
                }
                try {
                    monitorNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!notificationState) {
                            try {
                                monitorNotification();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 3600);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int s_id : mResIdList) {
                                    soundPoolControl.stopSoundPool(s_id);
                                    soundPoolControl.removeSoundPool(s_id);

                                }
                            }
                        });
                    }
                }, 600);
            }
        });
    }

    // On the UI thread it marks the page disconnected and starts the alarm sound unless a call is
    // active. It then asks autoConnect to reconnect mCurrentDevice.
    @Override
    public void uiDeviceDisconnected(BluetoothGatt gatt, final BluetoothDevice device) {
        Log.e("===uiDeviceDisconnected===", device.getBondState() + "--state------name--" + device.getName());
        MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvOnlineState.setText("未连接");
                ivOnlineState.setBackgroundResource(R.drawable.selector_iv_bg_change_not_online_state);

                if (!TELEPHONE_STATE) {//通话中不响铃
                    mHandler.sendEmptyMessage(WHAT_SOUND_START);
                }
                autoConnect(mCurrentDevice);
            }
        });
    }

    // The next callbacks, from service discovery through write results, only log and trigger
    // nothing on this page.
    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
        Log.e("===uiAvailableServices===", "---");

    }

    @Override
    public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, List<BluetoothGattCharacteristic> chars) {
        Log.e("===uiCharacteristicForService===", "---");

    }

    @Override
    public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        Log.e("===uiCharacteristicsDetails===", "---");

    }

    // Every value other than 0x0102 and 0x0002 is treated as a battery reading and averaged in
    // pairs. Example: readings 80 and 84 give (1 + 80 + 84) / 2 = 82, which lands in the above-70
    // band, and the list is cleared. At 40 or below, the lowest image shows and a toast warns at
    // most every 30 s.
    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp) {
        Log.e("===uiNewValueForCharacteristic===", "---" + intValue);
        final int value = intValue;
        MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value != 0x0102 && value != 0x0002) {
                    int mean = calculateBatteryLevelMean(value);
                    if (mBatteryLevelList.size() >= 2) {
                        Log.i("===电池电量--平均值===", "--mean--" + mean);
                        Log.i("===电池电量--平均值===", "--mean--" + mean);
                        Log.i("===电池电量--平均值===", "--mean--" + mean);
                        mBatteryLevelList.clear();
                        ivBatteryLevel.setVisibility(View.VISIBLE);
                        tvBatteryHint.setVisibility(View.VISIBLE);
                        if (mean > 90) {
                            ivBatteryLevel.setBackgroundResource(R.drawable.iv_battery_level_4);
                        } else if (mean > 70) {
                            ivBatteryLevel.setBackgroundResource(R.drawable.iv_battery_level_3);
                        } else if (mean > 50) {
                            ivBatteryLevel.setBackgroundResource(R.drawable.iv_battery_level_2);
                        } else if (mean > 40) {
                            ivBatteryLevel.setBackgroundResource(R.drawable.iv_battery_level_1);
                        } else {
                            showDialogHint();
                            ivBatteryLevel.setBackgroundResource(R.drawable.iv_battery_level_0);
                        }
                    }
                }

            }
        });

    }

    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        Log.e("===uiGotNotification===", "---");

    }

    @Override
    public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
        Log.e("===uiSuccessfulWrite===", "---");

    }

    @Override
    public void uiFailedWrite(BluetoothGatt gatt, final BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
        Log.e("===uiFailedWrite===", "---");

    }

    // Each raw reading joins mRssiList and a trimmed mean of its absolute values is taken, so a
    // larger mean means a weaker signal. Only when 12 readings are held is the mean used; the 4
    // oldest are then dropped, so after the first time a decision follows every 4 reports.
    @Override
    public void uiNewRssiAvailable(final BluetoothGatt gatt, final BluetoothDevice device, final int rssi) {
        Log.e("===uiNewRssiAvailable===: ", "--Rssi--" + rssi);

        int mean = calculateMean(rssi);
        String mDistStr = MyApplication.instance.getDeviceAlarmDist();

        if (mRssiList.size() >= 12) {
            mRssiList.removeFirst();
            mRssiList.removeFirst();
            mRssiList.removeFirst();
            mRssiList.removeFirst();

            //    当第一次从设备获得信号时 ,舍弃该组信号 不对其进行处理.
            if (!FLAG_FIRST_GET_RSSI) {
                FLAG_FIRST_GET_RSSI = true;
            } else {
                ModelTimeRssi modelTimeRssi = new ModelTimeRssi(new Date().getTime(), mean);
                mCurrentRssiList.addLast(modelTimeRssi);
                if (mCurrentRssiList.size() > 4) {
                    mCurrentRssiList.removeFirst();
                }
                Log.e("---异常信号值测试---", mean + "---Rssi平均值---");
                boolean mState = getMeanRssiState(mCurrentRssiList);
                if (mState) {
                    if (!TELEPHONE_STATE) {
                        try {
                            // Thresholds are far 100, middle 94 and near 82. With far chosen, a
                            // mean of 101 starts the sound, the 0x020001 command, vibration and
                            // the hint, while 100 stops them. FLAG_STOP_SOUND lets the sound start
                            // only once per alarm, yet the device command repeats on every report.
                            if (mDistStr.contains("远")) {
                                if (mean > 100) {
                                    if (FLAG_STOP_SOUND) {
                                        mHandler.sendEmptyMessage(WHAT_SOUND_START);
                                    }
                                    setValue = "0x020001";
                                    startAlarmState(setValue);

                                    startVibrateAndHint();
                                    MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvOutDistHint.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else if (mean <= 100) {
                                    // Setting FLAG_STOP_SOUND here, and not only in the handler,
                                    // makes it true at once for the next report.
                                    mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
                                    FLAG_STOP_SOUND=true;
                                    setValue = "0x020000";
                                    startAlarmState(setValue);

                                    MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvOutDistHint.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            } else if (mDistStr.contains("中")) {
                                if (mean > 94) {
                                    if (FLAG_STOP_SOUND) {
                                        mHandler.sendEmptyMessage(WHAT_SOUND_START);
                                    }
                                    setValue = "0x020001";
                                    startAlarmState(setValue);

                                    startVibrateAndHint();

                                    MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvOutDistHint.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else if (mean <= 94) {
                                    mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
                                    FLAG_STOP_SOUND=true;
                                    setValue = "0x020000";
                                    startAlarmState(setValue);

                                    MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvOutDistHint.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            } else if (mDistStr.contains("近")) {
                                if (mean > 82) {
                                    Log.e("--距离---近近 :", FLAG_STOP_SOUND + "------FLAG_STOP_SOUND");
                                    if (FLAG_STOP_SOUND) {
                                        mHandler.sendEmptyMessage(WHAT_SOUND_START);
                                    }

                                    setValue = "0x020001";
                                    startAlarmState(setValue);

                                    startVibrateAndHint();

                                    // Only the near branch switches the speaker on again at this
                                    // point; WHAT_SOUND_START does it as well.
                                    setSpeakerphoneOn();
                                    MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvOutDistHint.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else if (mean <= 82) {
                                    mHandler.sendEmptyMessage(WHAT_SOUND_STOP);
                                    FLAG_STOP_SOUND=true;
                                    setValue = "0x020000";
                                    startAlarmState(setValue);

                                    MainPageQualcommActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvOutDistHint.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i("===uiNewRssiAvailable===mean---: " + mean, "--Rssi--" + rssi);

                        Log.i("===uiNewRssiAvailable===mean---: " + mean, "--Rssi--" + rssi);
                    }
                }
            }
        }
    }

    private void bleMissing() {
        Toast.makeText(this, "BLE Hardware is required but not available!", Toast.LENGTH_LONG).show();

    }

    // After 2 s it stops the scan. It prefers the found device whose address matches the one saved
    // by uiDeviceConnected; otherwise it shows the list dialog, whose pick comes back to mHandler
    // as WHAT_DEVICE_SELECT. Nothing happens if the wrapper was closed in the meantime.
    private void addScanningTimeout() {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (mBleWrapper != null) {
                    mBleWrapper.stopScanning();
                    if (mDeviceList == null || mDeviceList.size() == 0) {
                        Toast.makeText(MainPageQualcommActivity.this, "没有搜索到智能包", Toast.LENGTH_SHORT).show();

                    } else {
                        boolean flagFound = false;
                        BluetoothDevice defaultDevice = null;
                        for (BluetoothDevice device : mDeviceList) {
                            if (device.getAddress().equals(MyApplication.instance.getDeviceAddress())) {
                                flagFound = true;
                                defaultDevice = device;
                                break;
                            }
                        }
                        if(flagFound && defaultDevice != null){
                            mCurrentDevice = defaultDevice;
                            mBleWrapper.connect(defaultDevice.getAddress());
                            mBleWrapper.stopScanning();
                        }else{
                            SimpleDialog.showDeviceListViewDialog(MainPageQualcommActivity.this,mHandler,mDeviceList,WHAT_DEVICE_SELECT);
                        }
                    }
                }
            }
        };

        mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
    }

    // Drops the first two characters, removes the characters the pattern matches, and turns each
    // following pair into one byte via Long.decode; a trailing odd character is ignored. For a
    // remaining "ab12", 0xab = 171 is stored as byte −85 and 0x12 as 18.
    public byte[] parseHexStringToBytes(String hex) {

        String tmp = hex.substring(2).replaceAll("[^[0-9][a-f]]", "");
        byte[] bytes = new byte[tmp.length() / 2]; // 每两位变为一个byte

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Long.decode("0x" + tmp.substring(i * 2, i * 2 + 2)).byteValue();
            Log.w("byte-----", "------" + bytes[i]);
        }

        return bytes;
    }

    // Throttles the low-battery toast to once every 30 s.
    private void showDialogHint() {
        long currentTime = new Date().getTime();
        if (currentTime - FLAG_SHOW_HINT_TIME > 30000) {
            FLAG_SHOW_HINT_TIME = new Date().getTime();
            Toast.makeText(this, "设备电量过低,请及时充电", Toast.LENGTH_SHORT).show();

        }
    }

    // Appends the reading and returns the mean of the absolute values without the largest and the
    // smallest. meanAll starts at 1. Example: −60, −62, −65, −70 give 1 + 257 = 258, minus 70 and
    // 60 leaves 128, and 128 / 2 = 64. With 3 or fewer readings it returns 0.
    private int calculateMean(int rssi) {
        mRssiList.addLast(rssi);

        int size = mRssiList.size();
        int mean = 0;
        int meanAll = 1;
        int mMax = 0;
        int mMin = 0;//去除最大值和最小值后求平均值
        for (int r : mRssiList) {
            if (mMax < Math.abs(r)) {
                mMax = Math.abs(r);
            }
            if (mMin == 0 || mMin > Math.abs(r)) {
                mMin = Math.abs(r);
            }
            meanAll += Math.abs(r);
        }
        if (size > 3) {
            mean = (meanAll - mMax - mMin) / (size - 2);
        }
        return mean;
    }

    // Appends the value and returns (1 + sum of absolute values) / count with integer division.
    // The list is recreated if it is null.
    private int calculateBatteryLevelMean(int batteryLevel) {
        if (mBatteryLevelList == null) {
            mBatteryLevelList = new LinkedList<>();
        }
        mBatteryLevelList.addLast(batteryLevel);
        int size = mBatteryLevelList.size();
        int meanAll = 1;

        for (int r : mBatteryLevelList) {
            meanAll += Math.abs(r);
        }
        meanAll = meanAll / size;

        return meanAll;
    }

    /**
     * 排除波动大的信号数据: 最近4组平均值中, 第一组出现孤立跳动时返回 false
     */
    private boolean getMeanRssiState(LinkedList<ModelTimeRssi> mRssiList) {
        // With fewer than 4 means the set is accepted. Example: 70, 74, 71, 75 is rejected, since
        // |70−74| = 4 > 2 and |70−71| = 1 < 3. 70, 71, 74, 75 passes, because its first two means
        // differ by only 1.
        boolean state = true;
        if(mRssiList.size() == 4){

            final int num_1 = 2;
            final int num_2 = 1;

            int rssi_1 = mRssiList.get(0).getRssi();
            int rssi_2 = mRssiList.get(1).getRssi();
            int rssi_3 = mRssiList.get(2).getRssi();
            int rssi_4 = mRssiList.get(3).getRssi();

            //第一组与第二组相差大于2, 而与后面某组相差小于3时视为异常
            if((Math.abs(rssi_1 - rssi_2)>num_1 && Math.abs(rssi_1-rssi_3)<(num_1+num_2))
                    ||(Math.abs(rssi_1 - rssi_2)>num_1 && Math.abs(rssi_1-rssi_3)>num_1 && Math.abs(rssi_1-rssi_4)<(num_1+num_2))){
                state = false;
            }
            Log.w("---异常信号值测试---", rssi_1+"--rssi_1-----"+rssi_2+"--rssi_2-----"+rssi_3+"--rssi_3-----"+state+"---state---");
        }
        return state;
    }
    /**
     * 自动连接蓝牙服务的  重连机制
     */
    private void autoConnect(BluetoothDevice mCurrentDevice) {

        // Reconnects at most once per second and ignores a null device. A device is set once the
        // page connects it, from the saved address or from the user's pick in the list.
        if (mCurrentDevice != null && new Date().getTime() - oldConnectTime > 1000) {
            oldConnectTime=new Date().getTime();

            mBleWrapper.connect(mCurrentDevice.getAddress());
            mBleWrapper.stopScanning();
            Log.w("智能包 重连提示：", mCurrentDevice.getName());
        }
    }

    // Vibrates at most once every 2 s, and only while the phone alarm is on.
    private void startVibrateAndHint() {
        if (!alarmText.contains("停止手机报警")) {//启动手机报警
            long curretnVibrateTime = new Date().getTime();
            if (curretnVibrateTime - VIBRATE_AND_HINT_TIME > 2000) {
                VIBRATE_AND_HINT_TIME = new Date().getTime();
                CommonUtils.Vibrate(this, 1000);
            }
        }
    }

    private AudioManager mAudioManager;

    // Fetches the AudioManager once and reuses it.
    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    // Turns Bluetooth SCO off and the loudspeaker on in normal mode, so the alarm plays from the
    // phone's speaker.
    private void setSpeakerphoneOn() {
        mAudioManager = getAudioManager();
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.setSpeakerphoneOn(true);

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        Log.e("开启======setSpeakerphoneOn=========", mAudioManager.isBluetoothScoOn() + "-------Speaker---" + mAudioManager.isSpeakerphoneOn());
    }

    // Switches to in-call mode and turns Bluetooth SCO off and stops it.
    private void stopBluetoothSco() {
        mAudioManager = getAudioManager();

        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }

    // Listens for Constant.FILTER_ALARM_BROADCAST. When the alarmState extra is false or missing,
    // it sends 0x020000 at 0, 400 and 800 ms; a true value does nothing here.
    private class ControlAlarmReciveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean b = intent.getBooleanExtra("alarmState", false);

            try {
                Log.i("---广播接收数据---", "state---" + MyApplication.instance.getDeviceAlarmState());
                Log.i("---广播接收数据---", "state---" + MyApplication.instance.getDeviceAlarmState());
                Log.i("---------------", "state---" + MyApplication.instance.getDeviceAlarmState());
                if (!b) {
                    setValue = "0x020000";
                    deviceAlarm(setValue);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setValue = "0x020000";
                            deviceAlarm(setValue);

                        }
                    }, 400);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setValue = "0x020000";
                            deviceAlarm(setValue);

                        }
                    }, 800);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The call listener is registered in onCreate and removed in onDestroy. TELEPHONE_STATE stays
    // true from ringing or off-hook until idle.
    TelephonyManager manager;
    private MyPhoneStateListener mPhoneStateListener;
    private boolean TELEPHONE_STATE;

    // Ringing or an active call sets TELEPHONE_STATE and sends 0x020000 now and again after 600 ms
    // on mHandler; idle clears the flag.
    public class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:  // 响铃或通话中
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    String result = "电话响铃或挂起 ";
                    TELEPHONE_STATE = true;
                    setValue = "0x020000";
                    deviceAlarm(setValue);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setValue = "0x020000";
                            deviceAlarm(setValue);

                        }
                    }, 600);

                    Log.e("----", result);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    result = " 手机空闲起来了 ";
                    TELEPHONE_STATE = false;
                    Log.e("----", result);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
