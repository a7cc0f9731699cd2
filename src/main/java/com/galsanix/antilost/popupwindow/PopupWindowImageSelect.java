// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.antilost.popupwindow;

import android.app.Activity;
import android.os.Handler;
import android.widget.PopupWindow;

public class PopupWindowImageSelect extends PopupWindow {
	public PopupWindowImageSelect(Activity activity, Handler mHandler) { super(activity); }
}
