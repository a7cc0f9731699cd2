/*
 * First step of password recovery: it checks the typed phone number and forwards it to
 * ChangePasswordActivity, with an activity extra that names this screen as the caller. The screen
 * adds itself to MyApplication.activityList so that it can be finished from elsewhere once the
 * password has been changed.
 */
package com.galsanix.antilost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.util.CommonUtils;

/**
 * ForgetPasswordActivity.    忘记密码：输入手机号后进入修改密码界面
 * 
 */
public class ForgetPasswordActivity extends BaseActivity {

	private ImageButton ibtnBack;
	private EditText etCellphone;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		etCellphone = (EditText) findViewById(R.id.et_forget_cellphone);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		// 密码修改成功后关闭本界面
		MyApplication.activityList.add(this);

		// 返回
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 手机号正确时进入修改密码界面
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before the check so that spaces typed around the number do not make it
				// fail.
				String cellphone = etCellphone.getText().toString().trim();
				if (!CommonUtils.isMobile(cellphone)) {
					Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(ForgetPasswordActivity.this, ChangePasswordActivity.class);
				intent.putExtra("cellphone", cellphone);
				// ChangePasswordActivity can tell this path apart from other callers by this exact
				// string.
				intent.putExtra("activity", "ForgetPasswordActivity");
				startActivity(intent);
			}
		});
	}
}
