/*
 * Shows a full-width popup for editing a nickname, prefilled with the name passed in. Clear
 * empties the field and cancel just dismisses. Submit either shows a toast when the field is
 * empty, or sends the text as a Constant.FLAG_CHANGE_NAME Message to the caller's Handler and then
 * dismisses. The popup never stores the name itself; whoever owns the Handler does.
 */
package com.galsanix.antilost.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galsanix.antilost.Constant;
import com.galsanix.antilost.R;

public class CustomPopupWindow extends PopupWindow implements OnClickListener {
	
	private Handler mHandler;
	
	private EditText etName;
	
	private Activity mActivity;
	
	private String oldName;

	
	public CustomPopupWindow(Activity activity,Handler mHandler,String oldName) {
		super(activity);
		this.mActivity = activity;
		this.mHandler = mHandler;
		// Stored before initView because initView copies oldName into the text field.
		this.oldName = oldName;
		initView(activity);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_change_name, null);
		view.findViewById(R.id.iv_clear).setOnClickListener(this);
		view.findViewById(R.id.iv_change_name_submit).setOnClickListener(this);
		view.findViewById(R.id.iv_change_name_cancel).setOnClickListener(this);
		etName = (EditText) view.findViewById(R.id.et_change_name);
		etName.setText(oldName);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background lets the popup close on an outside touch or Back on older platform
		// versions. setFocusable(true) lets the EditText take keyboard input.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			etName.setText("");
			break;
			
		case R.id.iv_change_name_submit:
			// Only a zero-length string is rejected; spaces-only input such as "  " has length 2
			// and is sent.
			if (etName.getText().toString().length() == 0) {
				Toast.makeText(mActivity, "请输入昵称", Toast.LENGTH_SHORT).show();
			} else {
				// 将新昵称交给Handler处理
				Message msg = new Message();
				msg.what = Constant.FLAG_CHANGE_NAME;
				msg.obj = etName.getText().toString();
				mHandler.sendMessage(msg);
				// Dismissed only after a valid submit has queued its message, so an empty submit
				// leaves the popup open.
				this.dismiss();
			}
			break;
			
		case R.id.iv_change_name_cancel:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
