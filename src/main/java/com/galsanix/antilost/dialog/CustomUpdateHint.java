// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.antilost.dialog;

import android.app.Activity;
import android.widget.PopupWindow;

public class CustomUpdateHint extends PopupWindow {
	public CustomUpdateHint(Activity activity, String title, String url, String content) { super(activity); }
}
