/*
 * Popup for changing the avatar: the two options post FLAG_TAKE_PICTURES or FLAG_LOCAL_IMAGE to
 * the caller's Handler and then close, and the third option only closes. The Handler decides what
 * happens next, so this class holds no camera or gallery code.
 */
package com.galsanix.antilost.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galsanix.antilost.Constant;
import com.galsanix.antilost.R;

/**
 * 更换头像：拍照（FLAG_TAKE_PICTURES）或从相册选择（FLAG_LOCAL_IMAGE），结果交给Handler处理
 */
public class PopupWindowImageSelect extends PopupWindow implements OnClickListener {

	private Handler mHandler;

	public PopupWindowImageSelect(Activity activity, Handler mHandler) {
		super(activity);
		this.mHandler = mHandler;
		initView(activity);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_change_image, null);
		view.findViewById(R.id.tv_take_pictures).setOnClickListener(this);
		view.findViewById(R.id.tv_local_image).setOnClickListener(this);
		view.findViewById(R.id.tv_dismiss).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Without a background, touching outside the popup or pressing back would not dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_pictures:
			// An empty message: only the what code tells the handler which option was chosen.
			mHandler.sendEmptyMessage(Constant.FLAG_TAKE_PICTURES);
			this.dismiss();
			break;

		case R.id.tv_local_image:
			mHandler.sendEmptyMessage(Constant.FLAG_LOCAL_IMAGE);
			this.dismiss();
			break;

		case R.id.tv_dismiss:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
