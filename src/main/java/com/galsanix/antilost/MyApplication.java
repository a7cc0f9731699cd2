/*
 * Application subclass that, once created, publishes itself through the static instance field and
 * owns objects the whole process shares: one Volley request queue, an image loader whose bitmaps
 * are kept in a disk cache under the app cache directory, and a Baidu location client whose
 * listener stores each fix. Every user and device setting lives in the private user_info
 * preferences file behind typed getters and setters, and each write is committed synchronously.
 * The static fields hold nothing until onCreate has run, so no other code should read them before
 * then.
 */
package com.galsanix.antilost;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.galsanix.antilost.util.DiskBitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：保存用户设置、请求队列、图片加载器和定位客户端
 */
public class MyApplication extends Application {

	/**
	 * Assigned in onCreate and null until then.
	 */
	public static MyApplication instance;
	public static Activity mainActivity;
	public static String activityName = "";
	/**
	 * Shared by all screens; a screen adds itself here so another screen can finish it later, as
	 * ForgetPasswordActivity does.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static ImageLoader mImageLoader;
	/** 全应用共用一个请求队列 */
	public static RequestQueue mRequestQueue;

	/**
	 * Created and given a listener here but never started here, so fixes depend on some caller
	 * starting it.
	 */
	public LocationClient mLocationClient;
	/**
	 * Optional view for the location listener; while it is null, fixes are still stored but
	 * nothing is displayed.
	 */
	public TextView mLocationResult;

	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);

		// 图片加载器，图片缓存在磁盘上
		DiskBitmapCache cache = new DiskBitmapCache(new File(getCacheDir(), "bitmap"));
		cache.initialize();
		mRequestQueue = Volley.newRequestQueue(this);
		// The loader fetches through the shared queue and keeps decoded results in the disk cache
		// created just above.
		mImageLoader = new ImageLoader(mRequestQueue, cache);

		mLocationClient = new LocationClient(getApplicationContext());
		// Every fix is written to preferences through setUserLocation, whether or not a result
		// view is attached, so getUserLocation returns the last known position.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (mLocationResult != null) {
					mLocationResult.setText("纬度：" + location.getLatitude() + "\n经度：" + location.getLongitude());
				}
				setUserLocation(location.getLatitude(), location.getLongitude());
			}
		});
	}

	private String getString(String key) {
		// A missing key reads as the empty string, so callers cannot tell an unset value from a
		// stored empty one.
		return preferences.getString(key, "");
	}

	private void putString(String key, String value) {
		// commit writes synchronously and blocks the caller until the file is written; its boolean
		// result is ignored.
		preferences.edit().putString(key, value).commit();
	}

	public String getUserCellphone() { return getString("cellphone"); }
	public void setUserCellphone(String value) { putString("cellphone", value); }

	public void setUserPassword(String value) { putString("password", value); }

	public String getUserOriginalPassword() { return getString("original_password"); }
	public void setUserOriginalPassword(String value) { putString("original_password", value); }

	public String getUserDeviceType() { return getString("device_type"); }
	public void setUserDeviceType(String value) { putString("device_type", value); }

	public String getUserName() { return getString("name"); }
	public void setUserName(String value) { putString("name", value); }

	public String getUserTrueName() { return getString("true_name"); }
	public void setUserTrueName(String value) { putString("true_name", value); }

	public String getUserAddress() { return getString("address"); }
	public void setUserAddress(String value) { putString("address", value); }

	public String getUserEmail() { return getString("email"); }
	public void setUserEmail(String value) { putString("email", value); }

	public String getUserAvatarUrl() { return getString("avatar_url"); }
	public void setUserAvatarUrl(String value) { putString("avatar_url", value); }

	public String getUserGpsId() { return getString("gps_id"); }
	public void setUserGpsId(String value) { putString("gps_id", value); }

	public void setUserId(String value) { putString("user_id", value); }

	/**
	 * Both values come back as the strings that were stored, for example latitude 31.2 is read
	 * back as "31.2", and both are empty before the first fix; the key lontitude must match the
	 * one setUserLocation writes.
	 */
	public Map<String, String> getUserLocation() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("latitude", getString("latitude"));
		map.put("lontitude", getString("lontitude"));
		return map;
	}

	/**
	 * Stored as two separate commits, one per coordinate.
	 */
	public void setUserLocation(double latitude, double lontitude) {
		putString("latitude", String.valueOf(latitude));
		putString("lontitude", String.valueOf(lontitude));
	}

	public String getBluetoothDeviceName() { return getString("bluetooth_device_name"); }
	public void setBluetoothDeviceName(String value) { putString("bluetooth_device_name", value); }

	public String getDeviceAddress() { return getString("device_address"); }
	public void setDeviceAddress(String value) { putString("device_address", value); }

	/** 报警距离：近、中、远，默认为远 */
	public String getDeviceAlarmDist() { return preferences.getString("alarm_dist", "远"); }
	public void setDeviceAlarmDist(String value) { putString("alarm_dist", value); }

	/** 包包报警开关，默认打开 */
	public boolean getDeviceAlarmState() { return preferences.getBoolean("alarm_state", true); }
	public void setDeviceAlarmState(boolean value) { preferences.edit().putBoolean("alarm_state", value).commit(); }

	/**
	 * Defaults to 0 when no version code has been recorded.
	 */
	public int getNewAppVersionCode() { return preferences.getInt("new_version_code", 0); }
	public void setNewAppVersionCode(int value) { preferences.edit().putInt("new_version_code", value).commit(); }

	public String getNewAppVersionName() { return getString("new_version_name"); }
	public void setNewAppVersionName(String value) { putString("new_version_name", value); }

	public String getNewAppUrl() { return getString("new_version_url"); }
	public void setNewAppUrl(String value) { putString("new_version_url", value); }

	public int getTestNumber() { return preferences.getInt("test_number", 0); }
}
