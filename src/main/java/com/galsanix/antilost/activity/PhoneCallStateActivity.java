/*
 * Shows the phone's call state by registering MyPhoneStateListener, given the text view, for
 * call-state changes while this activity lives.
 */
package com.galsanix.antilost.activity;

import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galsanix.antilost.MyPhoneStateListener;
import com.galsanix.antilost.R;

public class PhoneCallStateActivity extends BaseActivity {
	TextView textView;
	TelephonyManager manager;
	PhoneStateListener listener;
	String result = "监听电话状态：/n";

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_call_state);
		textView = (TextView) findViewById(R.id.tv_phone_state);
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// 监听电话状态
		listener = new MyPhoneStateListener("", textView);
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Passing LISTEN_NONE with the same listener object stops its call-state callbacks once the
	 * screen is gone.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		// 停止监听电话状态
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
	}
}
