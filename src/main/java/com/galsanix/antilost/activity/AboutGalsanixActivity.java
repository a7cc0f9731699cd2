/*
 * Shows a static about screen from its layout; its only behaviour is a back button that finishes
 * the activity.
 */
package com.galsanix.antilost.activity;

import android.os.Bundle;
import android.view.View;

import com.galsanix.antilost.R;

/**
 * 关于蒂高
 */
public class AboutGalsanixActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_galsanix);
		// 返回按钮
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
