/*
 * Shows the sign-up form, checks its input, and sends the data to the server while a modal wait
 * dialog is shown. A click on register runs checkData, then showWaitProgress, then
 * netRequestRegister, which passes mHandler to the request helper. The helper reports back through
 * mHandler. On success, every activity in MyApplication.activityList is finished, including this
 * one, which onCreate added to the list, and LoginActivity is started. On failure, the dialog is
 * closed and a toast is shown. dlg and animationDrawable are set only by showWaitProgress and read
 * by the handler, so the handler expects a request to have been sent first.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.galsanix.antilost.util.CommonUtils;
import com.galsanix.antilost.util.MD5Tool;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {

    @InjectView(R.id.ibtn_back)
    ImageButton ibtnBack;
    @InjectView(R.id.et_register_cellphone)
    EditText etCellphone;
    @InjectView(R.id.et_register_password)
    EditText etPassword;
    @InjectView(R.id.et_register_password_again)
    EditText etPasswordAgain;
    @InjectView(R.id.et_register_name)
    EditText etName;
    @InjectView(R.id.et_register_email)
    EditText etEmail;
    @InjectView(R.id.et_register_address)
    EditText etAddress;
    @InjectView(R.id.btn_register)
    Button btnRegister;
    //等待动画对话框
    private AlertDialog dlg;
    /**
     * The animation is started in showWaitProgress and stopped in every branch of the handler.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Passed to makeHttpRequest together with the shared request queue.
     */
    private String TAG = "RegisterActivity";

    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so handleMessage runs on the main thread and can safely change the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This value is the flag that netRequestRegister passed to makeHttpRequest.
                case Constant.FLAG_REGISTER_SUCCESS:
                    animationDrawable.stop();
                    dlg.dismiss();

                    // Finishes every tracked screen that is not already finishing, including this
                    // one. LoginActivity is started afterwards, so it is left as the only screen
                    // of the registration flow.
                    for (Activity activity : MyApplication.activityList) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                // A request error and a failure reported by the server are handled the same way.
                case Constant.FLAG_FAIL:// 请求出错（连不上服务器）
                case Constant.FLAG_REGISTER_FAIL:
                    animationDrawable.stop();
                    dlg.dismiss();
                    Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);
        MyApplication.activityList.add(this);
    }

    /**
     * A new dialog is built on every call, and the field keeps only the newest one.
     */
    private void showWaitProgress(String text) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        // setContentView is called after show() so that the custom layout replaces the dialog's
        // default content.
        window.setGravity(Gravity.CENTER);
        // 设置显示内容布局
        window.setContentView(R.layout.dlg_login_wait);
        //等待进度动画
        ImageView ivProgress = (ImageView) window.findViewById(R.id.iv_dlg_login_wait_animation);
        ivProgress.setBackgroundResource(R.anim.login_wait_animation);
        // The cast works only if the login_wait_animation resource is a frame animation.
        animationDrawable = (AnimationDrawable) ivProgress.getBackground();
        animationDrawable.start();
        TextView tvText = (TextView) window.findViewById(R.id.tv_dlg_login_wait_textview);
        tvText.setText(text);
    }


    @OnClick({R.id.ibtn_back, R.id.btn_register})
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
            case R.id.btn_register:
                // If validation fails, checkData has already shown a toast and no request is sent.
                if (checkData()) {
                    showWaitProgress("注册中...");
                    String cellphone = etCellphone.getText().toString();
                    // Only the password is hashed before sending. The confirmation field is used
                    // only by checkData.
                    String password = MD5Tool.md5(etPassword.getText().toString());
                    String name = etName.getText().toString();
                    String address = etAddress.getText().toString();
                    String email = etEmail.getText().toString();
                    netRequestRegister(cellphone, password, name, address, email);
                }
                break;
        }
    }

    // check
    private boolean checkData() {
        // The checks run in order and only the first failure is reported. For example, a valid
        // phone with the password "abc12" stops at the length check and returns false.
        boolean isCorrect = false;
        if (!CommonUtils.isMobile(etCellphone.getText().toString())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return isCorrect;
        } else if (etPassword.getText().toString().length() < 6 || etPasswordAgain.getText().toString().length() < 6) {
            Toast.makeText(this, "密码长度最少为6位", Toast.LENGTH_SHORT).show();
            return isCorrect;
        } else if (!(etPassword.getText().toString()).equals(etPasswordAgain.getText().toString())) {
            Toast.makeText(this, "俩次输入的密码不相同", Toast.LENGTH_SHORT).show();
            return isCorrect;
        } else if (etName.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
            return isCorrect;
        } else if (etAddress.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
            return isCorrect;
        } else if (etEmail.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
            return isCorrect;
        } else {
            isCorrect = true;
            return isCorrect;
        }
    }

    // net request
    private void netRequestRegister(String cellphone, String password, String name, String address, String email) {
        // Uses the queue shared through MyApplication rather than creating a new one.
        RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
        VolleyNetRequest netRequest = new VolleyNetRequest();
        try {
            String url = "http://api.example:8088/app/app.php/app/newuser?";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // appendQueryParameter encodes each value, so spaces or symbols in the name or address
            // do not break the URL.
            builder.appendQueryParameter("phone", cellphone);
            builder.appendQueryParameter("password", password);
            builder.appendQueryParameter("name", name);
            builder.appendQueryParameter("address", address);
            builder.appendQueryParameter("email", email);
            // The response reaches mHandler, which decides between success and failure from
            // msg.what.
            netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_REGISTER_SUCCESS, mHandler, TAG, mVolleyQueue);
            // Logs the base URL without the parameters.
            Log.e("----builder----", url);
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
