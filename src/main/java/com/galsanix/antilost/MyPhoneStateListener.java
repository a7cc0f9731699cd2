/*
 * Listens for phone call state changes and writes a message for ringing, idle or off-hook both to
 * the error log and into the TextView given at construction.
 */
package com.galsanix.antilost;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

public class MyPhoneStateListener extends PhoneStateListener {

	/**
	 * Starts as the constructor argument and is replaced on each recognised state.
	 */
	private String result;
	private TextView textView;
	
	public MyPhoneStateListener(String result,TextView textView) {
		this.result=result;
		this.textView=textView;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		// Any other state leaves result unchanged, so the previous message, or the constructor's
		// string, is shown again.
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			result = " 手机铃声响了，来电号码:" + incomingNumber;
			Log.e("----", result);
		
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			result = " 手机空闲起来了 ";
			Log.e("----", result);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			result = " 电话被挂起了 ";
			Log.e("----", result);
			break;
		}

		textView.setText(result);
		super.onCallStateChanged(state, incomingNumber);
	}

}
