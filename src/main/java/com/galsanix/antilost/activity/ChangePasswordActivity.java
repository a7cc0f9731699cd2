/*
 * Lets a user set a new password for the phone number passed in the launching Intent. onMyClick
 * checks that both entries match, shows a waiting dialog, MD5-hashes the password and calls
 * netRequestChangePassword, which hands the request mHandler. The handler's cases stop the
 * animation and dismiss the dialog, and on success they finish every unfinished activity in
 * MyApplication.activityList. The handler relies on showWaitProgress having set dlg and
 * animationDrawable first.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.net.VolleyNetRequest;
import com.galsanix.antilost.util.MD5Tool;

/**
 * ChangePasswordActivity.    更改密码的界面
 * 
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends BaseActivity {
	@InjectView(R.id.btn_submit) Button btnSubmit;
	@InjectView(R.id.et_change_password) EditText etNewPassword;
	@InjectView(R.id.et_change_password_again) EditText etNewPasswordAgain;
	@InjectView(R.id.ibtn_back) ImageButton ibtnBack;
	private AnimationDrawable animationDrawable;
	private AlertDialog dlg;
	/**
	 * Both values come from the launching Intent's extras in initData. fromActivity has contains
	 * called on it directly in the success case, so the Intent is expected to carry the activity
	 * extra.
	 */
	private String cellphone, fromActivity;
	private String TAG = "ChangePasswordActivity";
	
	  // 创建Handler对象，用于接收网络请求返回的消息
    private Handler mHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constant.FLAG_FORGET_PASSWORD_SUCCESS:
                Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                animationDrawable.stop();
                dlg.dismiss();
                // When this screen was opened from ForgetPasswordActivity it finishes itself here.
                // The loop below would finish it anyway, since onCreate adds it to activityList.
                if (fromActivity.contains("ForgetPasswordActivity")) {
                    finish();
                }
                // 关闭程序中维护的所有尚未结束的活动
                for (Activity activity : MyApplication.activityList) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                break;
            // Both failure flags are handled the same way: a toast is shown, then the animation
            // and dialog are closed so the user can submit again.
            case Constant.FLAG_FORGET_PASSWORD_FAIL:
                Toast.makeText(ChangePasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                animationDrawable.stop();
                dlg.dismiss();
                break;
            case Constant.FLAG_FAIL:
                Toast.makeText(ChangePasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                animationDrawable.stop();
                dlg.dismiss();
                break;
            default:
                break;
            }
        }

    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
        ButterKnife.inject(this);
        
        // 管理活动窗口，退出程序时关闭
        MyApplication.activityList.add(this);
        
        initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
        cellphone = getIntent().getStringExtra("cellphone");
        fromActivity = getIntent().getStringExtra("activity");

	}
	/**
	 * 点击事件处理
	 * @param v
	 */
	@OnClick({R.id.ibtn_back,R.id.btn_submit})
	public void onMyClick(View v){
		switch (v.getId()) {
        // 返回
		case R.id.ibtn_back:
			finish();
			break;
			
        // 提交新密码，两次输入一致时才提交
		case R.id.btn_submit:
		    // The check compares the untrimmed texts, but the trimmed text is what gets hashed. So
		    // "abc " in both fields passes and is sent as the hash of "abc", while "abc " against
		    // "abc" is rejected.
		    if (etNewPassword.getText().toString().equals(etNewPasswordAgain.getText().toString())) {
	          //显示加载动画
		        showWaitProgress("提交中...");
		        //密码进行MD5加密
	            String password = MD5Tool.md5(etNewPassword.getText().toString().trim());
	            //请求网络，更改密码 电话号，密码
	            netRequestChangePassword(cellphone, password);
		    }else{
		        Toast.makeText(ChangePasswordActivity.this, "请输入相同的密码", Toast.LENGTH_SHORT).show();
		    }	    
		    
			break;
		default:
			break;
		}
	}
	
	/**
     * 弹出进度圈，把动画加到弹出框的图片上
     */
    private void showWaitProgress(String text) {
        // A new dialog is created on each submit and replaces dlg, so the handler dismisses only
        // the latest one.
        dlg = new AlertDialog.Builder(this).create();

        // 设置弹出对话框
        dlg.setCanceledOnTouchOutside(false);// 设置弹出框不能通过点击外部取消框体
        dlg.show();
        Window window = dlg.getWindow();
        // 居中显示
        window.setGravity(Gravity.CENTER);
        // setContentView is applied after show, once the dialog's window exists, and reuses the
        // login waiting layout.
        window.setContentView(R.layout.dlg_login_wait);   //调用和登录一样的界面

        // 找到图片
        ImageView ivProgress = (ImageView) window.findViewById(R.id.iv_dlg_login_wait_animation);

        ivProgress.setBackgroundResource(R.anim.login_wait_animation);
        // 动画是个图片
        animationDrawable = (AnimationDrawable) ivProgress.getBackground();
        animationDrawable.start();

        // 显示文字
        TextView tvText = (TextView) window.findViewById(R.id.tv_dlg_login_wait_textview);
        tvText.setText(text);
    }
	
	private void netRequestChangePassword(String cellphone, String password) {
        VolleyNetRequest netRequest = new VolleyNetRequest();

        RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
        try {
            String url = "http://api.bagtracker.example:8088/app/app.php/app/forget?";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // 电话号码来自启动本界面的Intent
            builder.appendQueryParameter("phone", cellphone);
            builder.appendQueryParameter("password", password);

            // The request is tagged with the success flag and given mHandler, whose switch covers
            // the success, failure and generic failure flags.
            netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_FORGET_PASSWORD_SUCCESS, mHandler, TAG, mVolleyQueue);

            // 打印URL地址（不含参数）
            Log.e(TAG + "----builder----", url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
	    super.onResume();
	}


}
