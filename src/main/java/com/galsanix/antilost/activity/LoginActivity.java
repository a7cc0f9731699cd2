/*
 * Runs the login screen: it pre-fills stored credentials, makes sure a device type is chosen,
 * starts a single location fix, and on login sends the phone and the MD5 of the trimmed password
 * through the shared Volley queue. Device-picker results and server replies come back as Messages
 * to mHandler. On success mHandler opens a main page picked by device type and saves the
 * credentials in MyApplication. On failure it stops the wait animation and closes the dialog that
 * showWaitProgress created. Most state is shared through MyApplication statics: activityName,
 * mainActivity, mLocationClient, mLocationResult and the stored user values.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.dialog.SimpleDialog;
import com.galsanix.antilost.net.VolleyNetRequest;
import com.galsanix.antilost.util.CommonUtils;
import com.galsanix.antilost.util.MD5Tool;

/**
 * The lint check is suppressed because mHandler is an anonymous inner Handler that keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	private String TAG = "LoginActivity";

	@InjectView(R.id.llayout_device)
	LinearLayout llayoutDevice;
	@InjectView(R.id.btn_login)
	Button btnLogin;
	@InjectView(R.id.et_login_password)
	EditText etPassword;
	@InjectView(R.id.et_login_cellphone)
	EditText etCellphone;
	@InjectView(R.id.tv_location_info)
	TextView tvLocationInfo;
	@InjectView(R.id.tv_login_forget_pwd)
	TextView tvForgetPwd;
	@InjectView(R.id.iv_device_hint)
	ImageView ivDevice;
	@InjectView(R.id.tv_device_name)
	TextView tvDevice;
	/**
	 * LocationResult is the same TextView as tvLocationInfo. It is lent to MyApplication so
	 * location results can be written into it, and onDestroy takes it back.
	 */
	private TextView LocationResult;
	@InjectView(R.id.tv_login_register)
	TextView tvRegister;

	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";

	/**
	 * Message code that the device dialog sends back, with the chosen name in msg.obj. It shares
	 * mHandler's switch with the Constant flags, so it must not equal any of them.
	 */
	private static final int WHAT_DEVICE_SELECT = 111;

	private String cellphone;
	private String password;
	/**
	 * originalPassword keeps the typed text so a later launch can pre-fill etPassword. password
	 * holds the MD5 hash that is sent and stored.
	 */
	private String originalPassword;

	private AlertDialog dlg;
	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.inject(this);

		MyApplication.activityName = "LoginActivity";

		// When a main activity is recorded and the stored phone is longer than 10 characters, the
		// reference is cleared and the screen finishes. finish() does not return early, so the
		// code below, including the version request, still runs.
		if (MyApplication.mainActivity != null
				&& MyApplication.instance.getUserCellphone().length() > 10) {
			MyApplication.mainActivity = null;
			finish();
		} else {
			mLocationClient = ((MyApplication) getApplication()).mLocationClient;
			LocationResult = tvLocationInfo;

			try {
				LocationResult.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				((MyApplication) getApplication()).mLocationResult = LocationResult;
				initLocation();
				mLocationClient.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Pre-filling needs a phone of at least 11 characters and a password of at least 5, so
		// empty stored values leave both fields blank.
		if (MyApplication.instance.getUserCellphone().length() > 10
				&& MyApplication.instance.getUserOriginalPassword().length() > 4) {
			MyApplication.activityName = "LoginActivity";
			etPassword.setText(MyApplication.instance
					.getUserOriginalPassword());
			etCellphone.setText(MyApplication.instance.getUserCellphone());
		}

		// A stored device type shorter than 2 characters counts as unset. The picker is then
		// posted to open 500 ms later instead of being shown directly inside onCreate.
		if (MyApplication.instance.getUserDeviceType().length() < 2) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					SimpleDialog.showDeviceSelectDialog(mHandler,
							WHAT_DEVICE_SELECT, LoginActivity.this);

				}
			}, 500);

		} else
			tvDevice.setText(MyApplication.instance.getUserDeviceType());

		NetRequestGetVersionInfo();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		int span = 0;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为0ms，单次定位
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开GPS
		option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true);// 设置停止定位时不杀死定位sdk进程

		// The options take effect only once they are set on the client, which is why onCreate
		// calls this before mLocationClient.start().
		mLocationClient.setLocOption(option);
	}

	/**
	 * 显示等待框
	 * 
	 * @param text
	 *            等待框显示内容
	 */
	private void showWaitProgress(String text) {
		// Each call builds a new dialog and overwrites dlg, so mHandler can only dismiss the
		// latest one.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false); // 对话框以外不能取消
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dlg_login_wait);

		// 使用动画
		ImageView ivProgress = (ImageView) window
				.findViewById(R.id.iv_dlg_login_wait_animation);
		ivProgress.setBackgroundResource(R.anim.login_wait_animation);
		// The background has to be set from the animation resource first; otherwise getBackground
		// would not return an AnimationDrawable and the cast would fail.
		animationDrawable = (AnimationDrawable) ivProgress.getBackground();
		animationDrawable.start();

		TextView tvText = (TextView) window
				.findViewById(R.id.tv_dlg_login_wait_textview);
		tvText.setText(text);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_DEVICE_SELECT:
				// The chosen name is both shown and saved, so a later onCreate finds a type of at
				// least 2 characters and skips the picker.
				String deviceName = (String) msg.obj;
				if (tvDevice == null) {
					Toast.makeText(LoginActivity.this, "tvDevice == null",
							Toast.LENGTH_SHORT).show();
					return;
				}
				tvDevice.setText(deviceName);

				MyApplication.instance.setUserDeviceType(deviceName);
				break;
			case Constant.FLAG_LOGIN_SUCCESS:
				animationDrawable.stop();
				dlg.dismiss();
				MyApplication.activityName = "LoginActivity";
				Intent intent = new Intent();
				// The page is picked by substring, checked in order: "HMD" first, then "S2", then
				// "S3".
				if (MyApplication.instance.getUserDeviceType().contains("HMD")) {
					intent.setClass(LoginActivity.this, MainPageActivity.class);
				}
				else if (MyApplication.instance.getUserDeviceType().contains(
						"S2"))
					intent.setClass(LoginActivity.this,
							MainPageQualcommActivity.class);
				else if (MyApplication.instance.getUserDeviceType().contains(
						"S3"))
					intent.setClass(LoginActivity.this,
							MainPageJuliActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();

				// 登陆成功后，将密码和用户名保存在本地
				MyApplication.instance.setUserCellphone(cellphone);
				MyApplication.instance.setUserPassword(password);
				MyApplication.instance.setUserOriginalPassword(originalPassword);

				break;
			// 请求出错（连不上服务器）：登录中时同登录失败，启动时的版本查询出错则不提示
			case Constant.FLAG_FAIL:
				if (dlg == null || !dlg.isShowing()) {
					break;
				}
			case Constant.FLAG_LOGIN_FAIL:
				animationDrawable.stop();
				dlg.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
						.show();

				break;
			}
		}

	};

	@OnClick({ R.id.tv_login_register, R.id.tv_login_forget_pwd,
			R.id.iv_device_hint, R.id.tv_device_name, R.id.btn_login,
			R.id.llayout_device })
	public void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_register:
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_forget_pwd:
			Intent intentForgetPwd = new Intent();
			intentForgetPwd.setClass(this, ForgetPasswordActivity.class);
			startActivity(intentForgetPwd);
			break;
		case R.id.iv_device_hint:
		case R.id.tv_device_name:
		case R.id.llayout_device:
			SimpleDialog.showDeviceSelectDialog(mHandler, WHAT_DEVICE_SELECT,
					LoginActivity.this);
			break;
		case R.id.btn_login:
			// Login stops with a toast when no device is chosen or when CommonUtils.isMobile
			// rejects the phone, and in either case nothing is sent.
			String deviceName = tvDevice.getText().toString();
			if (deviceName.length() == 0) {
				Toast.makeText(LoginActivity.this, "请选择设备类型",
						Toast.LENGTH_SHORT).show();
				break;
			}
			cellphone = etCellphone.getText().toString();
			if (!CommonUtils.isMobile(cellphone)) {
				Toast.makeText(LoginActivity.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Only the password is trimmed; the cellphone is used exactly as typed.
			password = etPassword.getText().toString().trim();
			originalPassword = password;
			password = MD5Tool.md5(password);
			// The request is queued before the dialog is shown. mHandler runs on the main thread,
			// so a reply is handled only after this click returns, by which time dlg and
			// animationDrawable are set.
			NetRequestLogin(cellphone, password);
			showWaitProgress("登录中...");
			break;

		}
	}

	/** 登录 */
	private void NetRequestLogin(String cellphone, final String password) {
		VolleyNetRequest netRequest = new VolleyNetRequest();
		RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
		try {
			String URL = "http://app.service.example:8088/app/app.php/app/login?";
			Uri.Builder builder = Uri.parse(URL).buildUpon();
			// appendQueryParameter encodes each value, so the phone and hash are sent as the query
			// parameters "phone" and "password".
			builder.appendQueryParameter("phone", cellphone);
			builder.appendQueryParameter("password", password);
			netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_LOGIN_SUCCESS, mHandler, TAG,
					mVolleyQueue);
			// This logs only the base URL, without the phone and hash.
			Log.e(TAG + "----builder----", URL);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void NetRequestGetVersionInfo() {
		VolleyNetRequest netRequest = new VolleyNetRequest();
		RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
		try {
			String URL = "http://app.service.example:8088/app/app.php/app/getversion?";
			Uri.Builder builder = Uri.parse(URL).buildUpon();
			builder.appendQueryParameter("type", "0");
			builder.appendQueryParameter("usesystem", "1");
			// The stored phone is read here and may be empty on a first launch. This request runs
			// on every onCreate, even when the screen is finishing at once.
			builder.appendQueryParameter("phone",
					MyApplication.instance.getUserCellphone());
			netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_GET_VERSION_SUCCESS, mHandler, TAG,
					mVolleyQueue);
			Log.e(TAG, builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Only this screen's TextView is withdrawn from MyApplication; mLocationClient is not
		// stopped here.
		super.onDestroy();
		// 定位客户端属于应用，继续定位；只放开本界面的文字框
		((MyApplication) getApplication()).mLocationResult = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
