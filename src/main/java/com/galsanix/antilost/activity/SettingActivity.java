/*
 * Shows a settings screen built from app-wide state held on MyApplication.instance: version codes,
 * Bluetooth device name, alarm distance, alarm flag and device type. Taps go through one click
 * handler. It may change that shared state directly, toggle the Bluetooth adapter, open other
 * screens, or show dialogs that answer by posting a message to mHandler. The handler either stores
 * a chosen alarm distance or, after logout is confirmed, finishes every registered activity,
 * switches Bluetooth off and ends the process. onCreate must inject the views before initData
 * runs, because initData writes into them.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.dialog.CustomUpdateHint;
import com.galsanix.antilost.dialog.SimpleDialog;
import com.galsanix.antilost.util.CommonUtils;

/**
 * 设置页面
 */
@SuppressLint("HandlerLeak") public class SettingActivity extends BaseActivity{
	@InjectView(R.id.iv_setting_online_state)	ImageView ivOnlineState;
	@InjectView(R.id.iv_setting_device_online_state)ImageView ivDeviceAlarmState;//报警状态
	@InjectView(R.id.tv_setting_gprs_name)	TextView tvGprsName;
	@InjectView(R.id.ibtn_back)ImageButton ibtnBack;//返回按钮
	@InjectView(R.id.tv_setting_version_update_hint) TextView tvVersion;//版本更新提示
	@InjectView(R.id.rlayout_setting_about_galsanix)RelativeLayout rlayoutAbout;//更多信息
	@InjectView(R.id.tv_setting_hnysjy)TextView tvHnysjy;
	@InjectView(R.id.tv_setting_logout)TextView tvLogout;//退出
	@InjectView(R.id.ibt_alarm_right)ImageButton ibtAlarmRight;
	@InjectView(R.id.rlayout_setting_logout)RelativeLayout rlayoutLogout;
	@InjectView(R.id.rlayout_setting_help)RelativeLayout rlayoutHelp;//帮助
	@InjectView(R.id.ibtn_right)ImageButton ibtnRightHint;
	@InjectView(R.id.rlayout_setting_hnysjy)RelativeLayout rlayoutHnysjy;
	@InjectView(R.id.ibtn_help_right)ImageButton ibtnHelp;//帮助
	@InjectView(R.id.rlayout_device_state)RelativeLayout rlayoutDeviceState;//设备Alarm状态
	@InjectView(R.id.tv_setting_bluetooth_name)TextView tvBluetoothName;
	@InjectView(R.id.rlayout_alarm_dist)RelativeLayout rlayoutAlarmDist;
	@InjectView(R.id.tv_setting_alarm_dist)TextView tvAlarmDist;//报警间距
	private String TAG = "SettingActivity";
	/**
	 * Mirrors the Bluetooth icon. It is read from the adapter only in initData, and each tap then
	 * flips it from its last value instead of asking the adapter again.
	 */
	private boolean FLAG_ONLINE_STATE = false;//记录蓝牙是否打开
	/**
	 * Message codes handed to SimpleDialog and matched in mHandler; they must stay distinct so the
	 * two replies are not confused.
	 */
	private static final int WHAT_ALARM_DIST = 0x73;
	private static final int FLAG_LOGOUT = 0x76;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Has to come before initData, since initData sets text and images on the injected fields.
		ButterKnife.inject(this);
		// Registering here lets the logout branch of mHandler finish this screen together with the
		// others.
		MyApplication.activityList.add(this);
		MyApplication.activityName = "SettingActivity";
		initData();
	}
	private void initData() {
		String versionName = CommonUtils.getVersionName(this);
		int localVersionCode = CommonUtils.getVersionCode(this);
		int newVersionCode = MyApplication.instance.getNewAppVersionCode();
		// For example, local code 5 and server code 6 give the red "有新版本" label. The version click
		// later compares the label to that exact text before showing the update popup, so both
		// strings must match.
		if(localVersionCode<newVersionCode){
			tvVersion.setText("有新版本");
			tvVersion.setTextColor(Color.parseColor("#FF0000"));//红色
		}else{
			tvVersion.setText("当前已是最新版本"+versionName);
		}
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {//确认本机是否有蓝牙功能
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
			// With no adapter the screen closes at once, and return skips filling the device
			// fields.
			finish();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			ivOnlineState.setImageResource(R.drawable.iv_not_online);
			FLAG_ONLINE_STATE = false;
		}else{
			ivOnlineState.setImageResource(R.drawable.iv_online);
			FLAG_ONLINE_STATE = true;
		}
		tvBluetoothName.setText(MyApplication.instance.getBluetoothDeviceName());
		tvAlarmDist.setText(MyApplication.instance.getDeviceAlarmDist());
		if(MyApplication.instance.getDeviceAlarmState()){
			ivDeviceAlarmState.setImageResource(R.drawable.iv_online);
		}else{
			ivDeviceAlarmState.setImageResource(R.drawable.iv_not_online);
		}
		// The alarm-state row appears for any type containing "DIGO-S", which also matches
		// "DIGO-S3". The check below then hides help only for the S3 type.
		if(MyApplication.instance.getUserDeviceType().contains("DIGO-S")){
			rlayoutDeviceState.setVisibility(View.VISIBLE);
		}else{
			rlayoutDeviceState.setVisibility(View.GONE);
		}
		
		if(MyApplication.instance.getUserDeviceType().contains("DIGO-S3")){
			rlayoutHelp.setVisibility(View.GONE);
		}
	}
	
	
	@OnClick({R.id.ibtn_back,//返回按钮
			R.id.ibt_alarm_right,//设置报警间距
			R.id.rlayout_alarm_dist,//设置报警间距
			R.id.tv_setting_version_update_hint,//版本更新
			R.id.rlayout_setting_help,
			R.id.ibtn_help_right,
			R.id.ibtn_right,
			R.id.rlayout_setting_about_galsanix,//关于Alarm
			R.id.iv_setting_device_online_state,//设备状态
			R.id.iv_setting_online_state,
			R.id.rlayout_setting_logout,
			R.id.tv_setting_logout,
			R.id.rlayout_setting_hnysjy,//活动简介
			R.id.tv_setting_hnysjy
	})
	
	public void onMyClick(View v){
		switch (v.getId()) {
		case R.id.ibtn_back:
			this.finish();
			break;
		case R.id.rlayout_alarm_dist:
		case R.id.ibt_alarm_right:
			SimpleDialog.showAlarmDistSelectDialog(mHandler,WHAT_ALARM_DIST, this);
			break;
		case R.id.iv_setting_online_state://蓝牙开关状态
			// Decides from the stored flag, not the adapter. Switching off also sets
			// MainPageActivity.closeBluetooth and records this screen as the current activity.
			if(FLAG_ONLINE_STATE){//蓝牙关闭
				FLAG_ONLINE_STATE = false;
				ivOnlineState.setImageResource(R.drawable.iv_not_online);
				setBluetoothState(FLAG_ONLINE_STATE);
				MyApplication.activityName = "SettingActivity";
				MainPageActivity.closeBluetooth = true;
			}else{
				FLAG_ONLINE_STATE = true;
				ivOnlineState.setImageResource(R.drawable.iv_online);
				setBluetoothState(FLAG_ONLINE_STATE);
			}
			break;
		case R.id.iv_setting_device_online_state://设备在线状态
			// Flips the shared alarm flag and its icon, then announces the new value on
			// FILTER_ALARM_BROADCAST under the extra "alarmState".
			if( MyApplication.instance.getDeviceAlarmState()){
				MyApplication.instance.setDeviceAlarmState(false);
				ivDeviceAlarmState.setImageResource(R.drawable.iv_not_online);
			}else{
				MyApplication.instance.setDeviceAlarmState(true);
				ivDeviceAlarmState.setImageResource(R.drawable.iv_online);
			}
			Log.i("---设置---", "state---"+MyApplication.instance.getDeviceAlarmState());
			Intent intentState = new Intent();
			intentState.putExtra("alarmState", MyApplication.instance.getDeviceAlarmState());
			intentState.setAction(Constant.FILTER_ALARM_BROADCAST);
			sendBroadcast(intentState);
			// The same broadcast is sent again at 300, 600, 1000 and 1200 ms through mHandler.
			// Each Runnable reads the flag when it runs, so a second tap inside that window makes
			// the later broadcasts carry the newer value.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intentState = new Intent();
					intentState.putExtra("alarmState", MyApplication.instance.getDeviceAlarmState());
					intentState.setAction(Constant.FILTER_ALARM_BROADCAST);
					sendBroadcast(intentState);
				}
			}, 300);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intentState = new Intent();
					intentState.putExtra("alarmState", MyApplication.instance.getDeviceAlarmState());
					intentState.setAction(Constant.FILTER_ALARM_BROADCAST);
					sendBroadcast(intentState);
				}
			}, 600);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intentState = new Intent();
					intentState.putExtra("alarmState", MyApplication.instance.getDeviceAlarmState());
					intentState.setAction(Constant.FILTER_ALARM_BROADCAST);
					sendBroadcast(intentState);
				}
			}, 1000);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intentState = new Intent();
					intentState.putExtra("alarmState", MyApplication.instance.getDeviceAlarmState());
					intentState.setAction(Constant.FILTER_ALARM_BROADCAST);
					sendBroadcast(intentState);
				}
			}, 1200);
			break;
		case R.id.tv_setting_version_update_hint://版本更新
			// The popup opens only while the label holds the text initData sets for a newer server
			// version. Otherwise the tap does nothing.
			if(tvVersion.getText().equals("有新版本")){
				String url = MyApplication.instance.getNewAppUrl();
				String str = "发现新版本("+MyApplication.instance.getNewAppVersionName()+")";
				String str2 = "";
				CustomUpdateHint updateHint = new CustomUpdateHint(SettingActivity.this,str, url,str2);
				View rootView = getWindow().getDecorView();
				updateHint.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.rlayout_setting_about_galsanix:
		case R.id.ibtn_right:
			Intent intentAbout = new Intent();
			intentAbout.setClass(this, AboutGalsanixActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.rlayout_setting_help:
		case R.id.ibtn_help_right:
			// Repeats the DIGO-S3 test so help stays closed even when the arrow button is tapped
			// while its row is hidden.
			if(!MyApplication.instance.getUserDeviceType().contains("DIGO-S3")){
				Intent intentHelp = new Intent();
				intentHelp.setClass(this, HelpActivity.class);
				startActivity(intentHelp);
			}
			break;
		case R.id.rlayout_setting_logout:
		case R.id.tv_setting_logout:
			// Asks for confirmation. The confirmed answer arrives in mHandler with code
			// FLAG_LOGOUT, and the number is passed through to the dialog unchanged.
			SimpleDialog.showSimpleHintDialog(mHandler, FLAG_LOGOUT, SettingActivity.this, "确认退出?",18);
			break;
		case R.id.rlayout_setting_hnysjy:
		case R.id.tv_setting_hnysjy:
			startActivity(new Intent(this, GalsanixHnysjyActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so its messages and the delayed broadcast
	 * Runnables run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_ALARM_DIST:
				// msg.obj must be a String. It is stored in shared state and shown exactly as
				// received.
				String alarmDist = (String) msg.obj;
				MyApplication.instance.setDeviceAlarmDist(alarmDist);
				tvAlarmDist.setText(alarmDist);
				Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				break;
			case FLAG_LOGOUT:
				// The main activity is finished first, then every activity in activityList,
				// including this one.
				MyApplication.mainActivity.finish();
				for(Activity ac:MyApplication.activityList){
					ac.finish();
				}
				// Bluetooth is switched off before the process is ended, so the radio stays off
				// afterwards. Any exception is only printed and the branch ends.
				MainPageActivity.closeBluetooth = true;
				try {
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (mBluetoothAdapter == null) {//确认本机是否有蓝牙功能
						Toast.makeText(SettingActivity.this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
					}
					if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
						mBluetoothAdapter.disable();
						Log.e("----设置----", "关闭蓝牙");
					}
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	//设置蓝牙开关状态
	private void setBluetoothState(boolean enabled) {
		// Handles a missing adapter the same way initData does, by closing the screen.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {//确认本机是否有蓝牙功能
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (enabled) {
			// enable and disable only start the change. The caller has already updated the icon
			// and flag before the adapter reaches the new state.
			mBluetoothAdapter.enable();
			Log.e("----设置----", "打开蓝牙");
		}else{
			mBluetoothAdapter.disable();
			Log.e("----设置----", "关闭蓝牙");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Views are not refreshed on resume. The values shown are those read in initData plus the
	 * changes made by this screen's own handlers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
