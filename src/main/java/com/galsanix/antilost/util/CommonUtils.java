/*
 * Small static helpers: a phone number check, vibration, and reading this package's version name
 * and code.
 */
package com.galsanix.antilost.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

public class CommonUtils {

	/** 是否为11位的大陆手机号码 */
	public static boolean isMobile(String cellphone) {
		// matches requires the whole string to fit the pattern: a 1, then a digit from 3 to 9,
		// then nine more digits, 11 in all; null, a 12-digit string or a second digit of 2 all
		// fail.
		return cellphone != null && cellphone.matches("1[3-9]\\d{9}");
	}

	/** 震动 ms 毫秒 */
	public static void Vibrate(Context context, long ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(ms);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
