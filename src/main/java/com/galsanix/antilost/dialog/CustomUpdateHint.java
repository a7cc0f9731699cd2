/*
 * Popup that shows a version title and release notes. OK opens the download url in whatever app
 * handles ACTION_VIEW for it, and Cancel only dismisses. The constructor only builds the popup, so
 * the caller still has to show it.
 */
package com.galsanix.antilost.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsanix.antilost.R;

/**
 * 版本更新提示，确定后用浏览器打开下载地址
 */
public class CustomUpdateHint extends PopupWindow implements OnClickListener {

	private Activity mActivity;

	private String url;

	public CustomUpdateHint(Activity activity, String title, String url, String content) {
		super(activity);
		this.mActivity = activity;
		this.url = url;
		initView(title, content);
	}

	@SuppressWarnings("deprecation")
	private void initView(String title, String content) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_activity_update_hint, null);
		((TextView) view.findViewById(R.id.tv_update_version)).setText(title);
		((TextView) view.findViewById(R.id.tv_update_content)).setText(content);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background is what lets the popup be dismissed by touching outside it or
		// pressing back; the deprecated empty BitmapDrawable provides one.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// 打开下载地址
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// startActivity throws ActivityNotFoundException if no app can handle the parsed url.
			mActivity.startActivity(intent);
			this.dismiss();
			break;

		case R.id.btn_cancel:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
